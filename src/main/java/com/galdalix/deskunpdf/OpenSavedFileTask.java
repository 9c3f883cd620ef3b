/*
 * Runs after the save window closes: it reinitialises the application, re-enables and raises that
 * window, then opens the scan engine's last successfully saved file, if there is one. All of these
 * are reached through the creating listener.
 */
package com.galdalix.deskunpdf;

import com.galdalix.swingapp.resources.UiUtil;

import java.io.File;

class OpenSavedFileTask implements Runnable {
 
    
	 OpenSavedFileTask(SaveOnCloseListener ctx2){
		 	
		   listener = ctx2;
		  
	 }
	 
	 @Override
	 public final void run(){
		 
		   listener.context.window.app.init();
		   // enable our container
		    listener.window.setEnabled(true);
		    UiUtil.bringToFront(listener.window);
		  
		   File f = listener.saver.getLastSuccessfullySavedFile();
	   if (f != null) {
                listener.context.window.controller.openFiles(new File[]{f});
            } 
	 }
	 final SaveOnCloseListener listener;

}
