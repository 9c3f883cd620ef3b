package com.galdalix.deskunpdf.controller;

class CloseDialogTask implements Runnable { 
	
	final Controller controller;
	
	CloseDialogTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		controller.closeDialog();
		// Reposts this same task after closing, so it runs again.
		controller.getScheduler().postDelayed(-1, this);
	}
}
