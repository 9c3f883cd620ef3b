package com.galdalix.deskunpdf.controller;

/**
 * Action "showConversionMessages": shows the messages of the selected converted file.
 */
class ResetViewTask implements Runnable {
	
	final Controller controller;
	
	ResetViewTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.showConvertedTooltip();
	}
}
