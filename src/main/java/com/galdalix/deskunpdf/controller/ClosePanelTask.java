package com.galdalix.deskunpdf.controller;

/**
 * Runnable wrapper that calls controller.closePanel when run.
 */
class ClosePanelTask implements Runnable {
	
	final Controller controller;
	
	ClosePanelTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		controller.closePanel();
	}
}
