/*
 * Makes the given frame visible and then raises it, packaged as a Runnable so the two steps can be
 * queued together.
 */
package com.galdalix.deskunpdf;

import com.galdalix.swingapp.resources.UiUtil;

import javax.swing.JFrame;

class ShowFrameTask implements Runnable {
  
		 @Override
		 public final void run(){
	    display.setVisible(true);
	    UiUtil.bringToFront(display);
		
	  
		 }
	
		 
		 
		 ShowFrameTask(ApplicationWindowCallbacks ctx2,JFrame frame){
			 context = ctx2;
			 display = frame;
		 }
		 
	 
	     final JFrame display;
	     final ApplicationWindowCallbacks context;
	
}
