/*
 * Links a selection tool to the page image: a selection is valid only while tool 2 is selected,
 * and each change makes the page image save its table bounds.
 */
package com.galdalix.deskunpdf;

import com.galdalix.swingapp.selection.SelectionCallback;

class PageImageCallbacks implements SelectionCallback {
	
    @Override
    public final  boolean isValid(){
		return pageImage.isToolSelected(2);
		
	 }
    
    @Override
    public final  void onSelectionChanged(){
    	pageImage.saveTableBounds();
    	}
    
	 PageImageCallbacks( PreviewPageImage img){
		 pageImage = img;
		 }
     
     
	final  PreviewPageImage pageImage;
}
