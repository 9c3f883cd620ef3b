package com.galdalix.deskunpdf.controller;

/**
 * Action "about": runs the primary action, the About dialog.
 */
class ReloadDocumentsTask implements Runnable {
	
	final Controller controller;
	
	ReloadDocumentsTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
	    controller.runPrimaryAction(); 
	}
}
