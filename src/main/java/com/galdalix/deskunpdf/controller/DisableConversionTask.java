package com.galdalix.deskunpdf.controller;

/**
 * Runnable wrapper queuing setBusy(false, null); counterpart of EnableConversionTask.
 */
class DisableConversionTask implements Runnable {
	
	final Controller controller;
	
	DisableConversionTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.setBusy(false, null);
	}
}
