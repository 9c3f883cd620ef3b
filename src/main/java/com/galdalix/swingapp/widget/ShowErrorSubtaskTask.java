package com.galdalix.swingapp.widget;

/**
 * Sets the subtask label to the error message; setError posts it to the event thread.
 */
class ShowErrorSubtaskTask implements Runnable {
	ShowErrorSubtaskTask(ProgressItemCompositeFlat progressItemComposite, String message) {
		this.progressItemComposite = progressItemComposite;
		this.message = message;
	}
	final ProgressItemCompositeFlat progressItemComposite;
	final String message;
	@Override
	public final void run() {
		progressItemComposite.setSubtaskName(message);
	}
}
