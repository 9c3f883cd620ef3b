/*
 * Calculates the thumbnail dimension for one page index and then reads it back, so the status bar
 * shows the dimension just calculated for that page.
 */
package com.galdalix.deskunpdf;

class PageDimensionUpdater implements Runnable {

    PageDimensionUpdater(PreviewView v,int p){
       view = v;
       pageIndex = p;
    }
	
    @Override
    public void run() {
        view.pdfThumbnails.calculateDimensionFor(pageIndex);
        view.previewStatus.setPageDisplayDimensions(view.pdfThumbnails.getDimensionFor(pageIndex));
    }
    
    final PreviewView view;
    final int pageIndex;
}
