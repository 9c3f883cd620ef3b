/*
 * Runnable that sets the owner's subtask label text, repaints that label and lays out the owner
 * again.
 */
package com.galdalix.swingapp.widget;

class SubtaskLabelUpdater implements Runnable {

	final String text;

	final ProgressItemCompositeFlat owner;

	SubtaskLabelUpdater(ProgressItemCompositeFlat owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	@Override
	public final void run() {
		owner.subtaskLabel.setText(text);
		owner.subtaskLabel.repaint();
		owner.doLayout();
	}

}
