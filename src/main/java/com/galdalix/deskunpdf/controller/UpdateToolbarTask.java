package com.galdalix.deskunpdf.controller;

/**
 * Calls refreshStatus, the same call UpdateStatusTask makes.
 */
class UpdateToolbarTask implements Runnable {
	
	final Controller controller;
	
	UpdateToolbarTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
	    controller.refreshStatus();
	}
}
