package com.galdalix.deskunpdf.controller;

/**
 * Action "launch": opens the selected converted files.
 */
class StartConversionTask implements Runnable {
	
	final Controller controller;
	
	StartConversionTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.openConvertedFiles();
	}
}
