/*
 * Passes a page number chosen through the page selection handler to the preview view, which shows
 * that page.
 */
package com.galdalix.deskunpdf;

class PageSelectionListener implements PageSelectionHandler {
		
		 @Override
		 public final void selectPage(int p){
			 view.showPage(p);		
	     }
		 
		 PageSelectionListener(PreviewView v){
			 view = v;
		 }
		 
		 final PreviewView view;
}
