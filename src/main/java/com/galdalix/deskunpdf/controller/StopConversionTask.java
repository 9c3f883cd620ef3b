package com.galdalix.deskunpdf.controller;

/**
 * Runnable wrapper that calls controller.stopConversion when run.
 */
class StopConversionTask implements Runnable {
	
	final Controller controller;
	
	StopConversionTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.stopConversion();
	}
}
