package com.galdalix.deskunpdf.controller;

/**
 * Passes the string help.url.issue to controller.openHelpUrl when run.
 */
class OpenIssueHelpTask implements Runnable {
	
	final Controller controller;
	
	OpenIssueHelpTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		controller.openHelpUrl("help.url.issue");
	}
}
