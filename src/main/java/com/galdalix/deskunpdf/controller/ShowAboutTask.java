package com.galdalix.deskunpdf.controller;

/**
 * Action "pause": pauses the conversion queue.
 */
class ShowAboutTask implements Runnable {
	
	final Controller controller;
	
	ShowAboutTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		controller.pauseConversion();
	}
}
