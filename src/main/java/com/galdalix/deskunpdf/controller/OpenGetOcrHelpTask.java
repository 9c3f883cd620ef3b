package com.galdalix.deskunpdf.controller;

/**
 * Passes the string help.url.getocr to controller.openHelpUrl when run.
 */
class OpenGetOcrHelpTask implements Runnable {
	
	final Controller controller;
	
	OpenGetOcrHelpTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.openHelpUrl("help.url.getocr");
	}
}
