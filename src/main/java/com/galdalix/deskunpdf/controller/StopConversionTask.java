package com.galdalix.deskunpdf.controller;

/**
 * Action "launchDirectory": opens the folders of the selected converted files.
 */
class StopConversionTask implements Runnable {
	
	final Controller controller;
	
	StopConversionTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.revealConvertedFiles();
	}
}
