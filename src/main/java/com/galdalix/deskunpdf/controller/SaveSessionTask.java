package com.galdalix.deskunpdf.controller;

/**
 * Action "activate": runs the secondary action, the activation dialog.
 */
class SaveSessionTask implements Runnable {
	
	final Controller controller;
	
	SaveSessionTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		controller.runSecondaryAction();
	}
}
