/*
 * Submitted at state 1; on the Ui it marks the document as converting in the converting list and
 * selects it there.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.deskunpdf.modelfacade.ConversionStatus;
import com.galdalix.deskunpdf.modelfacade.RenderJob;
import com.galdalix.items.ItemModel;
import com.galdalix.items.ItemModels;

class MarkConvertingTask implements Runnable {
	
	final RenderJob document;
	final ConversionEventHandler owner;
	
	MarkConvertingTask(ConversionEventHandler owner, RenderJob document) {
		this.owner = owner;
		this.document = document;
	}
	
	@Override
	public final void run() {
	    ItemModel model = owner.controller.conversionPanel.getConvertingFiles();
	    // ConversionStatus.CONVERTING serves as both tooltip text and status, and selection is
	    // made only after both are set.
	    model.setTooltipText(document, ConversionStatus.CONVERTING);
	    model.setStatus(document, ConversionStatus.CONVERTING);
		ItemModels.selectItem(model, document);
	}
}
