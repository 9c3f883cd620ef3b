/*
 * Defers controller.initDocument for one PdfDocumentModel until the task runs, always passing true
 * as the second argument.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;

class OpenDocumentTask implements Runnable {
	
	final PdfDocumentModel document;
	final Controller controller;
	
	OpenDocumentTask(Controller controller, PdfDocumentModel document) {
		this.controller = controller;
		this.document = document;
	}
	
	@Override
	public final void run() {
	    controller.initDocument(document, true);
	}
}
