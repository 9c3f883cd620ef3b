/*
 * Shows a message dialog through the controller, over the panel's parent frame, and hands the
 * boolean answer back to the panel.
 */
package com.galdalix.swingapp.widget;

import com.galdalix.swingapp.app.SwingAppController;
import com.galdalix.swingapp.resources.UiUtil;

class MessageDialogTask implements Runnable {
	MessageDialogTask(ProgressItemCompositeFlat progressItemComposite, int messageType, String message, String title) {
		this.progressItemComposite = progressItemComposite;
		this.messageType = messageType;
		this.message = message;
		this.title = title;
	}
	final ProgressItemCompositeFlat progressItemComposite;
	final int messageType;
	final String message;
	final String title;
	@Override
	public final void run() {
		// The answer goes into messageDialogResult, which showMessageDialog() reads after
		// UiUtil.runOnEventThread returns.
		progressItemComposite.messageDialogResult = SwingAppController.showDialog(UiUtil.getParentFrame(progressItemComposite), messageType, message, title);
	}
}
