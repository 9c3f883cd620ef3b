/*
 * Turns each mouse click on a label, as attached by UiUtil.makeClickable, into a refresh call on
 * the supplied Refreshable.
 */
package com.galdalix.swingapp.resources;

import com.galdalix.swingapp.imaging.Refreshable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class LabelClickListener extends MouseAdapter {
    LabelClickListener(Refreshable hand) {
        handler = hand;
    }

    @Override
    public void mouseClicked(MouseEvent ev) {
        try {
            handler.refresh();
        } catch(Exception ex){
            // errors from the handler are ignored
        }
    }
    
    /**
     * Set once by the constructor; a null handler's failure is swallowed by the catch.
     */
    private Refreshable handler;
}
