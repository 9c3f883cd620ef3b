/*
 * Watches internal frame property changes; when the maximum state changes, it asks the detail view
 * to update visibility using the inverse of its maximized flag. Other properties are ignored.
 */
package com.galdalix.deskunpdf;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JInternalFrame;

class MaximizeStateListener  implements PropertyChangeListener {
		
     @Override
     public final void propertyChange(PropertyChangeEvent e) {
     if (e.getPropertyName().equals(JInternalFrame.IS_MAXIMUM_PROPERTY)){
      view.updateVisibility(!view.isMaximized(),true);
 	  } 
     }  
     
     MaximizeStateListener(DetailView v){
    	 view = v;
     }
     
     final DetailView view;
     
 	 
	}
