package com.galdalix.deskunpdf.controller;

/**
 * Action "upgrade": opens the purchase page.
 */
class UpdateStatusTask implements Runnable {
	
	final Controller controller;
	
	UpdateStatusTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		controller.openPurchase();
	}
}
