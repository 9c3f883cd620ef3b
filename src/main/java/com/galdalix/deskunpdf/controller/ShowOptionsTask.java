/*
 * Stateless apart from its Controller; each run calls exitApplication with a null argument.
 */
package com.galdalix.deskunpdf.controller;

/**
 * Action "exit": exits the application.
 */
class ShowOptionsTask implements Runnable {
	
	final Controller controller;
	
	ShowOptionsTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
	    controller.exitApplication(null);
	}
}
