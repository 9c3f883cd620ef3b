package com.galdalix.deskunpdf.controller;

/**
 * Passes the string help.url.buyocr to controller.openHelpUrl when run.
 */
class OpenBuyOcrHelpTask implements Runnable {
	
	final Controller controller;
	
	OpenBuyOcrHelpTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.openHelpUrl("help.url.buyocr");
	}
}
