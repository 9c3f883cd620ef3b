/*
 * Invalidates the controller's preview, then reposts itself to the Ui with a delay argument of -1
 * on every run.
 */
package com.galdalix.deskunpdf.controller;

class CloseDialogTask implements Runnable { 
	
	final Controller controller;
	
	CloseDialogTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		controller.invalidatePreview();
		controller.getUi().postDelayed(-1, this);
	}
}
