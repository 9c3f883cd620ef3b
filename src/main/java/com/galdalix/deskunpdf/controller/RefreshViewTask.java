/*
 * Stateless apart from its Controller; each run makes one openPurchase call with no checks.
 */
package com.galdalix.deskunpdf.controller;

/**
 * Action "purchase": opens the purchase page.
 */
class RefreshViewTask implements Runnable {
	
	final Controller controller;
	
	RefreshViewTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.openPurchase();
	}
}
