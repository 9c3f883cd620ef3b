/*
 * After each selection change, refreshes the controller's UI and then the files view. It skips
 * both while the view's initiator flag marks the change as coming from the view itself.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.controller.Controller;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FilesViewSelectionListener implements ListSelectionListener 
{
    FilesViewSelectionListener( FilesView ui, Controller c )
    {
        this.view = ui;
        this.controller = c;
    }

    @Override
    public final void valueChanged( ListSelectionEvent e ) 
    {
        if ( !this.view.initiator )
        { 
            this.controller.refreshUi();
            this.view.refresh();
        }
    }
    
    final FilesView view;
    final Controller controller;
}
