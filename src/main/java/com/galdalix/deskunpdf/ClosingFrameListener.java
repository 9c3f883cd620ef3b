/*
 * Reacts to an internal frame starting to close by telling the shared controller to show view 0,
 * before the frame has finished closing.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.controller.Controller;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class ClosingFrameListener extends InternalFrameAdapter {
		
		 @Override
		 public void internalFrameClosing(InternalFrameEvent e) {
             controller.showView(0);
	  	 }
		 
		 ClosingFrameListener(DetailView v,Controller c){
			 view = v;
			 controller = c;
		 }
	 
		 final DetailView view;
		 final Controller controller;
}
