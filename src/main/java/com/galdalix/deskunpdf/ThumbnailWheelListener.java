/*
 * Moves keyboard focus to the thumbnail list when the mouse wheel turns, but only while the list
 * is visible; the event itself is not consumed.
 */
package com.galdalix.deskunpdf;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class ThumbnailWheelListener implements MouseWheelListener
{
    ThumbnailWheelListener( PDFThumbnailsView ui )
    { this.view = ui; }

    @Override
    public void mouseWheelMoved( MouseWheelEvent e )
    {
        if ( this.view.list.isVisible() ) { this.view.list.requestFocus(); }
    }

    final PDFThumbnailsView view;
}
