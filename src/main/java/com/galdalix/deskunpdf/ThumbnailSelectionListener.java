/*
 * Passes the thumbnail list's selected index to a page selection handler; events with no
 * selection, index -1, are ignored.
 */
package com.galdalix.deskunpdf;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ThumbnailSelectionListener implements ListSelectionListener
{
    ThumbnailSelectionListener( PDFThumbnailsView ui, PageSelectionHandler l )
    {
        this.view = ui;
        this.listener = l;
    }

    @Override
    public final void valueChanged( ListSelectionEvent e )
    {
        int idx = this.view.list.getSelectionIndex();

        if ( idx != -1 )
        {
            // initiator stays raised for the whole callback and is reset in finally even if
            // selectPage throws, so listeners can tell this change came from the view.
            this.view.initiator = true;
            try { this.listener.selectPage( idx ); }
            finally { this.view.initiator = false; }
        }
    }

    final PDFThumbnailsView view;
    final PageSelectionHandler listener;
}
