/*
 * Runs on the Ui to pass an error to controller.reportError with the conversion view; the cast
 * holds because ErrorReportingHandler submits this only for MessageDialog hosts.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.common.app.MessageDialog;

class ErrorDialogTask implements Runnable {
	
	final Throwable error;
	final ErrorReportingHandler owner;
	
	ErrorDialogTask(ErrorReportingHandler owner, Throwable error) {
		this.owner = owner;
		this.error = error;
	}
	
	@Override
	public final void run() { 
	    owner.controller.reportError(error,
	    	owner.controller.components.getConversionView(), (MessageDialog)owner.progressPanel);
	}
}
