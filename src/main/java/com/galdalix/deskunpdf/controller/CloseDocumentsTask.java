package com.galdalix.deskunpdf.controller;

/**
 * Runnable wrapper that calls controller.closeDocuments when run.
 */
class CloseDocumentsTask implements Runnable {
	
	final Controller controller;
	
	CloseDocumentsTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.closeDocuments();
	}
}
