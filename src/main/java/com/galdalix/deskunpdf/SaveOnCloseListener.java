/*
 * Handles the save window closing by submitting an OpenSavedFileTask to the application; that task
 * later reads this listener's window, scan engine and callbacks.
 */
package com.galdalix.deskunpdf;

import com.galdalix.scan.ScanEngine;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SaveOnCloseListener extends WindowAdapter {
  

  
  
  @Override
  public final void windowClosed(WindowEvent e) 
  { 
   // The flag sits in a one-element array shared with the caller, so repeated closed events, or
   // other holders of that array, start the follow-up task at most once.
   if (closedFlag[0]) return; // only handle the close once
   closedFlag[0] = true;
   context.window.app.submit(new OpenSavedFileTask(this));
  }
  
  
  SaveOnCloseListener(ApplicationWindowCallbacks ctx3,boolean[] closedArr,Window container,ScanEngine save){
	   context = ctx3;
	   closedFlag = closedArr;
	   window = container;
	   saver = save;
	   
  }

  
  
  final ScanEngine saver;
  final Window window;
  final ApplicationWindowCallbacks context;
  final boolean[] closedFlag;

 
}
