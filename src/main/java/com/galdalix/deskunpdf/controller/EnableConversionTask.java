package com.galdalix.deskunpdf.controller;

/**
 * Action "userGuideHTML": opens the HTML user guide.
 */
class EnableConversionTask implements Runnable {
	
	final Controller controller;
	
	EnableConversionTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.openHelp(true, null);
	}
}
