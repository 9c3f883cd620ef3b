/*
 * Asks the controller to remove converted files when Delete is pressed in the files view; every
 * other key is ignored.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.controller.Controller;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FilesViewKeyListener extends KeyAdapter 
{
    FilesViewKeyListener( FilesView ui, Controller c )
    {
        this.view = ui;
        this.controller = c;
    }
    
    @Override
    public final void keyPressed( KeyEvent e )
    {
        if ( e.getKeyCode() == KeyEvent.VK_DELETE )
        { this.controller.removeConvertedFiles(); }
    }
    final FilesView view;
    final Controller controller;
}
