package com.galdalix.deskunpdf.controller;

/**
 * Action "remove": removes the selected converted files from the list.
 */
class ClosePanelTask implements Runnable {
	
	final Controller controller;
	
	ClosePanelTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		controller.removeConvertedFiles();
	}
}
