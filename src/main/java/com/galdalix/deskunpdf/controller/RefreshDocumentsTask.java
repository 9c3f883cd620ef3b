package com.galdalix.deskunpdf.controller;

/**
 * Runnable wrapper that calls controller.refreshDocuments when run.
 */
class RefreshDocumentsTask implements Runnable {
	
	final Controller controller;
	
	RefreshDocumentsTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.refreshDocuments(); 
	}
}
