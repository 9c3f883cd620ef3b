package com.galdalix.deskunpdf.controller;

/**
 * Runnable wrapper that calls controller.showOptions when run.
 */
class ShowOptionsTask implements Runnable {
	
	final Controller controller;
	
	ShowOptionsTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
	    controller.showOptions();
	}
}
