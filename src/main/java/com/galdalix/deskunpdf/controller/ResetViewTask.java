package com.galdalix.deskunpdf.controller;

/**
 * Runnable wrapper that calls controller.resetView when run.
 */
class ResetViewTask implements Runnable {
	
	final Controller controller;
	
	ResetViewTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.resetView();
	}
}
