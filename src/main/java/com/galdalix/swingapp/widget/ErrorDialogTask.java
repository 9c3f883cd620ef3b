/*
 * Shows a fixed error message in a modal box centered over the progress dialog; showErrorDialog()
 * queues it on the event thread.
 */
package com.galdalix.swingapp.widget;

import javax.swing.JOptionPane;

	class ErrorDialogTask implements Runnable {
		ErrorDialogTask(ProgressMonitorDialog dialog) {
			this.dialog = dialog;
		}
		final ProgressMonitorDialog dialog;
		@Override
		public final void run() {
			JOptionPane.showMessageDialog(dialog, "There was an error performing this operation.", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
