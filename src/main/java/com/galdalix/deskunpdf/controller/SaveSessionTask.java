package com.galdalix.deskunpdf.controller;

/**
 * Runnable wrapper that calls controller.saveSession when run.
 */
class SaveSessionTask implements Runnable {
	
	final Controller controller;
	
	SaveSessionTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		controller.saveSession();
	}
}
