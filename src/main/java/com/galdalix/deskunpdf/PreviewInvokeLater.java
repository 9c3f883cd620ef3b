/*
 * When run, hands its wrapped task to SwingUtilities.invokeLater, so the task itself runs later on
 * the Swing event thread.
 */
package com.galdalix.deskunpdf;

import javax.swing.SwingUtilities;

class PreviewInvokeLater implements Runnable
{
    PreviewInvokeLater( PreviewView ui, Runnable r ) {
        this.view = ui;
        this.task = r;
    }
    
    @Override
    public final void run() {
        SwingUtilities.invokeLater( this.task );
    }
    final PreviewView view;
    final Runnable task;
}
