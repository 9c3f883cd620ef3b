package com.galdalix.deskunpdf.controller;

/**
 * Runnable wrapper that calls controller.startConversion when run.
 */
class StartConversionTask implements Runnable {
	
	final Controller controller;
	
	StartConversionTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.startConversion();
	}
}
