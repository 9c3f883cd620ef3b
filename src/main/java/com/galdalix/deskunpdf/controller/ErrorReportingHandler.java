/*
 * TrackedTask decorator that, on an error, submits an ErrorDialogTask to the Ui when its host is a
 * MessageDialog, then forwards the error to super.setError.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.common.app.MessageDialog;
import com.galdalix.common.exception.DDException;
import com.galdalix.progress.ConvertibleDocument;
import com.galdalix.progress.TaskHost;
import com.galdalix.progress.TrackedTask;

class ErrorReportingHandler extends TrackedTask {
	
	/**
	 * Host checked for MessageDialog and later cast by ErrorDialogTask; it is separate from the
	 * notifier given to the superclass.
	 */
	final TaskHost progressPanel;
	final Controller controller;
	
	ErrorReportingHandler(Controller controller, ConvertibleDocument delegate, TaskHost notifier, TaskHost host) {
		super(delegate, notifier);
		this.controller = controller;
		this.progressPanel = host;
	}

	@Override
	public final void setError(String message, Throwable cause) {
		if (cause instanceof DDException) {
			// A silent DDException in silent mode gets no dialog but still reaches super.setError.
			if (((DDException)cause).isSilent() && controller.headless) {
				super.setError(message, cause);
				return;
			}
		}
		// super.setError runs on every path, after any dialog task has been submitted.
		if (progressPanel instanceof MessageDialog)
		    controller.getUi().submit(new ErrorDialogTask(this, cause));
		super.setError(message, cause);
	}
}
