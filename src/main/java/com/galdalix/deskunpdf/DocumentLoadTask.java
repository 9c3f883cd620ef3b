/*
 * Preloads the thumbnails view's document through its controller. Unless the document then reports
 * state 1, it queues PreviewRefreshTask on the Swing event thread to load page sizes.
 */
package com.galdalix.deskunpdf;

import javax.swing.SwingUtilities;

class DocumentLoadTask implements Runnable
{
    DocumentLoadTask( PDFThumbnailsView ui ) { this.view = ui; }

    @Override
    public final void run()
    {
        this.view.controller.preloadDocument( this.view.document );

        if ( this.view.document.getState() != 1 )
        { SwingUtilities.invokeLater( new PreviewRefreshTask( this ) ); }
    }

    final PDFThumbnailsView view;
}
