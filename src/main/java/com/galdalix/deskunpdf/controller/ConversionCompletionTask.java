/*
 * Finishes one conversion job on the UI side. It moves the document from the converting list to
 * the converted list, then sets its status and tooltip from the job's collected results, and may
 * open the converted files or save the global options. ConversionEventHandler builds it with a
 * snapshot of the results and a success flag that is true when the page index is above zero. run
 * binds the document to the current thread inside a LocalContext, and the finally block exits that
 * context on every path.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.common.app.ProductInfo;
import com.galdalix.common.app.SuppressedErrorAndWarnings;
import com.galdalix.common.exception.DDExceptions;
import com.galdalix.deskunpdf.modelfacade.ConversionJob;
import com.galdalix.deskunpdf.modelfacade.ConversionStatus;
import com.galdalix.deskunpdf.modelfacade.DeskModel;
import com.galdalix.deskunpdf.modelfacade.RenderJob;
import com.galdalix.items.ItemModel;
import com.galdalix.items.ItemModels;
import com.galdalix.progress.ErrorRecord;

import java.util.List;

import javolution.context.LocalContext;

class ConversionCompletionTask implements Runnable {
	
	final boolean succeeded;
	final List results;
	final ConversionJob container;
	final RenderJob document;
	final SuppressedErrorAndWarnings warnings;
	final ConversionEventHandler owner;
	
	ConversionCompletionTask(ConversionEventHandler owner, 
			RenderJob document, ConversionJob job, List results, 
			SuppressedErrorAndWarnings warnings, boolean hasPages) {
		this.owner = owner;
		this.document = document;
		this.container = job;
		this.results = results;
		this.warnings = warnings;
		this.succeeded = hasPages;
	}
	
	@Override
	public final void run() {
        LocalContext.enter();
        try {
		  document.getDocument().bindToCurrentThread();

		  ItemModel model = owner.controller.conversionPanel.getConvertingFiles();
		  ItemModels.removeItem(model, document);
		  
		  // fix is true for any license level except 1, but level 3 clears it unless OCR is
		  // running. For example, at level 2 a page index of 1 still counts as no pages converted.
		  boolean fix = owner.controller.getLicenseLevel() != 1;
		  if (owner.controller.getLicenseLevel() == 3 && !document.getDocument().isOcrRunning())
			  fix = false;
		  // && binds tighter than ||, so index 0 always adds the record, and index 1 adds it only
		  // when fix is set.
		  if (container.getPageIndex() == 0 || fix == true && container.getPageIndex() == 1) {
		      results.add(new ErrorRecord(2, "NoPagesConverted",
				"No Pages Converted", document.getDisplayName()
				+ ": no pages were converted.\n\nIf you chose a page selection, make sure that it is in range.",
				null));
		  } 
		  boolean flag = false;
		  String title = "";
		  // With ProductInfo titles A and B, title becomes ", A, B" and later "Converted, A, B".
		  // runSuppressible is called for every entry before || flag, and any false result sets
		  // flag.
		  for(int i=0; i<results.size(); i++) {
			  if (results.get(i) instanceof ProductInfo) {
			      ProductInfo error = (ProductInfo)results.get(i);
				  title += ", " + error.getTitle();
				  flag = !owner.controller.runSuppressible(error, warnings) || flag;
			  }
		  }
		  model = owner.controller.conversionPanel.getConvertedFiles();
		  if (succeeded) {
			  model.add(document);
		      // The count includes the record added above, so a job that reports no pages gets the
		      // with-errors status.
		      if (results.size() > 0) {
		    	  title = "Converted" + title; 
		    	  model.setTooltipText(document, title);
		    	  model.setStatus(document, ConversionStatus.CONVERTED_WITH_ERRORS);
		      } else {
		    	  model.setTooltipText(document, "Successful conversion");
		    	  model.setStatus(document, ConversionStatus.CONVERTED);
		      }
		      ItemModels.selectItem(owner.controller.conversionPanel.getConvertedFiles(), document);
		      // This runs before the queue is unpaused below, so isPaused still reflects the state
		      // during conversion.
		      if (Controller.getGlobalOptions().isAutoLaunchAfterConversion() && 
		          (owner.controller.workQueue.isPaused() || 
		           owner.controller.launchPending == true)) 
		    	  owner.controller.openConvertedFiles();
		  } else {
			  model.add(document);
			  model.setStatus(document, ConversionStatus.CONVERSION_FAILED);
		  }
		  owner.controller.workQueue.setPaused(false);
		  if (results.size() > 0) {
		      DDExceptions sink = new DDExceptions();
		      // Every entry that is not an ErrorRecord is cast to Exception. The combined message
		      // overwrites the tooltip set above only when at least one exception was added.
		      for(int i=0; i<results.size(); i++) {
			      Object error = results.get(i);
			      if (error instanceof ErrorRecord) continue;
		          sink.addUnique((Exception)error);
		      }
		      if (sink.hasExceptions() == true)
		    	  model.setTooltipText(document, sink.getMessageSansLeadingNewLine());
		  }
		  // flag means some runSuppressible call returned false, which leads to saving the global
		  // options.
		  if (flag == true) {
			  DeskModel.saveGlobalOptions();
		  }
		  owner.controller.refreshActions();

        } finally {
            LocalContext.exit();
        }
	}
}
