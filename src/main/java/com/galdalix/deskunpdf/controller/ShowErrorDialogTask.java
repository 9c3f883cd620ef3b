/*
 * When run, shows the message in a Ui message dialog titled AppInfo.title with type code 2.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.common.app.AppInfo;

class ShowErrorDialogTask implements Runnable {
	
	final String message;
	final Controller controller;
	
	ShowErrorDialogTask(Controller controller, String message) {
		this.controller = controller;
		this.message = message;
	}
	
	@Override
	public final void run() {
		controller.getUi().showMessageDialog(2, AppInfo.title, message);
	}
}
