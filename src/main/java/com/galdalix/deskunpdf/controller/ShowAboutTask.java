package com.galdalix.deskunpdf.controller;

/**
 * Runnable wrapper that calls controller.showAbout when run.
 */
class ShowAboutTask implements Runnable {
	
	final Controller controller;
	
	ShowAboutTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		controller.showAbout();
	}
}
