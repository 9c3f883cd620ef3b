/*
 * Lays out the detail view's panes again each time the listened component is resized.
 */
package com.galdalix.deskunpdf;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ViewResizeListener extends ComponentAdapter {
		
		 @Override
		 public void componentResized(ComponentEvent e) {
	           view.layoutPanes();
		  }
		 
		 ViewResizeListener(DetailView v){
			 view = v;
		 }
		 
		 final DetailView view;
	 
		}
