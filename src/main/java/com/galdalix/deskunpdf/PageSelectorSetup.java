/*
 * Makes the preview status bar visible and sets up its page selector: it attaches a page spinner
 * listener, limits the range to 1 through the document's page count, selects page 1 and updates
 * the visible card.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.controller.Controller;

class PageSelectorSetup implements Runnable{
 
	   PageSelectorSetup(PreviewView v,Controller c){
		   view = v;
		   controller = c;

	   }
	
	   @Override
	   public final void run(){
		   view.previewStatus.setVisible(true);
	       view.pageSelector = view.previewStatus.getPageSelector();  
	       view.pageSelector.addActionListener(new PageSpinnerListener(this));
	       view.pageSelector.setMinimum(1);
	       view.pageSelector.setMaximum(view.document.getPageCount());
	       
	       view.pageSelector.setSelection(1);
	       view.updateVisibleCard();
	       
	   }
	
	   final PreviewView view;
	   final Controller controller;
}
