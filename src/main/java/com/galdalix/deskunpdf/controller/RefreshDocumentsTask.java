/*
 * Stateless apart from its Controller; each run makes one stopConversion call with no checks of
 * its own.
 */
package com.galdalix.deskunpdf.controller;

/**
 * Action "stop": stops the current conversion.
 */
class RefreshDocumentsTask implements Runnable {
	
	final Controller controller;
	
	RefreshDocumentsTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.stopConversion(); 
	}
}
