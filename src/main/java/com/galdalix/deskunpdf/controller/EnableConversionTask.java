package com.galdalix.deskunpdf.controller;

/**
 * Runnable wrapper so setBusy(true, null) can be queued on a scheduler.
 */
class EnableConversionTask implements Runnable {
	
	final Controller controller;
	
	EnableConversionTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.setBusy(true, null);
	}
}
