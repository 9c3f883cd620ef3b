/*
 * Copies the toolbar's tool into ConversionParams: table bounds are on only while TOOL_TABLE is
 * selected, and with no toolbar the params are left unchanged.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.stingray.docrender.ConversionParams;

class TableBoundsTask implements Runnable {
	
	final ConversionParams params;
	final Controller controller;
	
	TableBoundsTask(Controller controller, ConversionParams params) {
		this.controller = controller;
		this.params = params;
	}
	
	@Override
	public final void run() {
	    if (controller.getDocumentToolbar() != null)
            params.setUseTableBounds(controller.getDocumentToolbar().getSelectedTool() == DocumentToolbar.TOOL_TABLE);
	}
}
