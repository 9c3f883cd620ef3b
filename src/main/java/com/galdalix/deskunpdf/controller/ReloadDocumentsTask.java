package com.galdalix.deskunpdf.controller;

/**
 * Runnable wrapper that calls controller.reloadDocuments when run.
 */
class ReloadDocumentsTask implements Runnable {
	
	final Controller controller;
	
	ReloadDocumentsTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
	    controller.reloadDocuments(); 
	}
}
