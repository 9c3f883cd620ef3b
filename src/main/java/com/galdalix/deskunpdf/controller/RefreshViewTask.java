package com.galdalix.deskunpdf.controller;

/**
 * Runnable wrapper that calls controller.refreshView when run.
 */
class RefreshViewTask implements Runnable {
	
	final Controller controller;
	
	RefreshViewTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.refreshView();
	}
}
