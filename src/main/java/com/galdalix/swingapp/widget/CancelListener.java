/*
 * Forwards a click on the progress dialog's Cancel button, or its Escape key binding, to the
 * dialog's cancel(), which sets the canceled flag.
 */
package com.galdalix.swingapp.widget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

	class CancelListener implements ActionListener {
		CancelListener(ProgressMonitorDialog dialog) {
			this.dialog = dialog;
		}
		final ProgressMonitorDialog dialog;
		@Override
		public final void actionPerformed(ActionEvent event) {
			dialog.cancel();
		}
	}
