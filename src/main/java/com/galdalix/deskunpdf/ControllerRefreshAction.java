/*
 * Turns a refresh request into a call that invalidates the controller's preview; any exception
 * from that call is caught and dropped, so refresh never throws.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.swingapp.imaging.Refreshable;

class ControllerRefreshAction implements Refreshable {
	
   @Override
   public final void refresh(){
		    try {
	               controller.invalidatePreview();
	           } catch (Exception ex) {}	
	
	}
	
	
	ControllerRefreshAction(PreviewView pv,Controller c){
		view = pv;
		controller = c;
	}
	
	final PreviewView view;
	final Controller controller;
}
