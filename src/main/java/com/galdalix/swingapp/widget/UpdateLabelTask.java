/*
 * Rewrites the dialog's HTML label from its current task and subtask names. The names are inserted
 * unescaped, so any markup in them is rendered.
 */
package com.galdalix.swingapp.widget;

	class UpdateLabelTask implements Runnable {
		UpdateLabelTask(ProgressMonitorDialog dialog) {
			this.dialog = dialog;
		}
		final ProgressMonitorDialog dialog;
		@Override
		public final void run() {
			dialog.label.setText(
				"<html><body><h3>" + dialog.taskName + "</h3>" + 
				"<p>" + dialog.subtaskName + "</p><p>&nbsp;</p></body></html>");
		}
	}
