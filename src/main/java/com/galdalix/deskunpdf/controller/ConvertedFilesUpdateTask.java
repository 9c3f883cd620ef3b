/*
 * Runs on the Ui for states 5 and 7. With a non-empty result list it puts the document back in the
 * converting list, attaches the results as warnings, sets a tooltip of "Converted" plus each
 * ProductInfo label (labels A and B give "Converted, A, B") and removes it from the converted
 * list. An empty list changes neither list, and updateStatus always runs last.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.common.Credentials2;
import com.galdalix.common.app.ProductInfo;
import com.galdalix.deskunpdf.modelfacade.RenderJob;
import com.galdalix.items.ItemModel;

import java.util.List;

class ConvertedFilesUpdateTask implements Runnable {
	
	final List results;
	final RenderJob document;
	final ConversionEventHandler owner;
	
	ConvertedFilesUpdateTask(ConversionEventHandler owner,
			List results, RenderJob document) {
		this.owner = owner;
		this.results = results;
		this.document = document;
	}
	
	@Override
	public final void run() {
		String title = "";
		for(int i=0; i<results.size(); i++) {
			  if (results.get(i) instanceof ProductInfo) {
				  ProductInfo error = (ProductInfo)results.get(i);
				  title += ", " + error.getLabel();
			  }
		 }
		ItemModel model = owner.controller.conversionPanel.getConvertingFiles();
		ItemModel success = owner.controller.conversionPanel.getConvertedFiles();
		if (results.size() > 0) {
			model.add(document);
			document.getDocument().setWarnings(results);
		    title = "Converted" + title; 
		    model.setTooltipText(document, title);
		    success.remove(new Credentials2[] {document});
		}
		owner.controller.updateStatus(document.getDocument());
	}
}
