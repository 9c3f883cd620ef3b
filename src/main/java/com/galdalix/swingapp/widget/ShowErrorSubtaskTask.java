/*
 * Marks the panel's subtask as "Error". setSubtaskName queues the real label change as a further
 * event-thread task.
 */
package com.galdalix.swingapp.widget;

class ShowErrorSubtaskTask implements Runnable {
	ShowErrorSubtaskTask(ProgressItemCompositeFlat progressItemComposite) {
		this.progressItemComposite = progressItemComposite;
	}
	final ProgressItemCompositeFlat progressItemComposite;
	@Override
	public final void run() {
		progressItemComposite.setSubtaskName("Error");
	}
}
