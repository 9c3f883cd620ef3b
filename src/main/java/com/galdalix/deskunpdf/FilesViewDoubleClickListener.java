/*
 * Asks the controller to open converted files when a click reports a click count of exactly 2;
 * single clicks and triple clicks do nothing.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.controller.Controller;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FilesViewDoubleClickListener extends MouseAdapter 
{
    FilesViewDoubleClickListener( FilesView ui, Controller c )
    {
        this.view = ui;
        this.controller = c;
    }

    @Override
    public void mouseClicked( MouseEvent e ) 
    {
        if ( e.getClickCount() == 2 )
        { this.controller.openConvertedFiles(); }
    }
    final FilesView view;
    final Controller controller;
}
