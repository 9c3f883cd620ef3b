package com.galdalix.deskunpdf.controller;

/**
 * Action "resume": resumes the paused conversion queue.
 */
class CloseDocumentsTask implements Runnable {
	
	final Controller controller;
	
	CloseDocumentsTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
        controller.resumeConversion();
	}
}
