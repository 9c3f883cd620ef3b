package com.galdalix.deskunpdf.controller;

/**
 * Action "onlineSupport": opens the online support page.
 */
class ApplyPreferencesTask implements Runnable {
	
	final Controller controller;
	
	ApplyPreferencesTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.openOnlineSupport();
	}
}
