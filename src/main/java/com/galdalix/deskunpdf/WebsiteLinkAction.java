/*
 * Turns a refresh call into opening a fixed web address through Java6Compat.browse; any exception,
 * including a malformed URI, is caught and ignored.
 */
package com.galdalix.deskunpdf;

import com.galdalix.java6compat.Java6Compat;
import com.galdalix.swingapp.imaging.Refreshable;

import java.net.URI;

class WebsiteLinkAction implements Refreshable {
	
    @Override
    public final void refresh  (){
		  try{
			  Java6Compat.browse(new URI("http://www.vendor.example/"));
		 	   }
	     catch(Exception ex){
	    	
	     }
	      
		}
    
    WebsiteLinkAction(AboutDialog d){
    	dialog = d;
    }
    
    
	 final AboutDialog dialog;
}
