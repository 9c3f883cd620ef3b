package com.galdalix.deskunpdf.controller;

/**
 * Runnable wrapper calling refreshStatus; UpdateToolbarTask makes the same call.
 */
class UpdateStatusTask implements Runnable {
	
	final Controller controller;
	
	UpdateStatusTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		controller.refreshStatus();
	}
}
