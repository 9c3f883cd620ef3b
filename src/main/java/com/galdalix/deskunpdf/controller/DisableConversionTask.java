package com.galdalix.deskunpdf.controller;

/**
 * Action "userGuidePDF": opens the PDF user guide; counterpart of EnableConversionTask.
 */
class DisableConversionTask implements Runnable {
	
	final Controller controller;
	
	DisableConversionTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.openHelp(false, null);
	}
}
