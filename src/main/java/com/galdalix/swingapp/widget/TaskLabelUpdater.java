/*
 * Runnable that sets the owning progress item's task label to the given text.
 */
package com.galdalix.swingapp.widget;

class TaskLabelUpdater implements Runnable {

	final ProgressItemCompositeFlat owner;

	final String text;

	TaskLabelUpdater(ProgressItemCompositeFlat progressItemCompositeFlat, String text) {
		this.owner = progressItemCompositeFlat;
		this.text = text;
	}

	@Override
	public final void run() {
		owner.taskLabel.setText(text);
	}

}
