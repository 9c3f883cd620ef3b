package com.galdalix.deskunpdf.controller;

/**
 * Runnable wrapper so applyPreferences can be queued rather than called directly.
 */
class ApplyPreferencesTask implements Runnable {
	
	final Controller controller;
	
	ApplyPreferencesTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.applyPreferences();
	}
}
