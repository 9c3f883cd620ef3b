package com.galdalix.deskunpdf.controller;

class SelectionRefreshTask implements Runnable {
	
	final Controller controller;
	
	SelectionRefreshTask(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		// Does nothing while documentLabel is null; otherwise clears that dialog property.
		if (controller.documentLabel != null) {
		    controller.components.getDialogs().putProperty(controller.documentLabel,null);
		}
	}
}
