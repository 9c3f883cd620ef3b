package com.galdalix.deskunpdf.controller;

/**
 * Action "cupdates": opens the updates page.
 */
class UpdateToolbarTask implements Runnable {
	
	final Controller controller;
	
	UpdateToolbarTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
	    controller.openUpdates();
	}
}
