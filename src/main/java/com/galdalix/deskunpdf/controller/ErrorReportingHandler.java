package com.galdalix.deskunpdf.controller;

import com.galdalix.common.app.MessageDialog;
import com.galdalix.common.exception.DDException;
import com.galdalix.progress.ConvertibleDocument;
import com.galdalix.progress.TaskHost;
import com.galdalix.progress.TrackedTask;

class ErrorReportingHandler extends TrackedTask {
	
	final TaskHost progressPanel;
	final Controller controller;
	
	ErrorReportingHandler(Controller controller, ConvertibleDocument delegate, TaskHost notifier, TaskHost host) {
		super(delegate, notifier);
		this.controller = controller;
		this.progressPanel = host;
	}

	@Override
	public final void onError(String message, Throwable cause) {
		if (cause instanceof DDException) {
			// A silent DDException in silent mode gets no dialog but still reaches super.onError.
			if (((DDException)cause).isSilent() && controller.isSilentMode()) {
				super.onError(message, cause);
				return;
			}
		}
		// A dialog is queued only when the host is a MessageDialog, because ErrorDialogTask casts
		// it to one.
		if (progressPanel instanceof MessageDialog)
		    controller.getScheduler().submit(new ErrorDialogTask(this, cause));
		super.onError(message, cause);
	}
}
