/*
 * Hides the progress dialog on the event thread once done() queues this task.
 */
package com.galdalix.swingapp.widget;

	class HideDialogTask implements Runnable {
		HideDialogTask(ProgressMonitorDialog dialog) {
			this.dialog = dialog;
		}
		final ProgressMonitorDialog dialog;
		@Override
		public final void run() {
			dialog.setVisible(false);
		}
	}
