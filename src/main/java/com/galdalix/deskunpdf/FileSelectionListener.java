/*
 * Turns a change in the open-files selection into a controller call that selects the matching
 * PdfDocumentModel objects, then refreshes the files view. Changes arriving while the view's
 * initiator flag is set are ignored.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.Credentials2;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FileSelectionListener implements ListSelectionListener
{
    FileSelectionListener( FilesView ui, Controller c ) 
    {
        this.view = ui;
        this.controller = c;
    }
    
    @Override
    public final void valueChanged( ListSelectionEvent e )
    {
        // Skipped while initiator is set, so a selection change the view makes itself is not sent
        // back to the controller.
        if ( !this.view.initiator )
        {
            // Selected row indices are used directly as positions in getAllItems; e.g. rows {0, 2}
            // pick the first and third items, each of which must be a PdfDocumentModel.
            int[] indices = this.view.openFiles.getSelectedRows();
            Credentials2[] filteredItems = this.view.openFiles.getAllItems();
            PdfDocumentModel[] docs = new PdfDocumentModel[ indices.length ];

            //  Get documents.
            for ( int i = 0; i < indices.length; ++i )
            { docs[ i ] = (PdfDocumentModel)filteredItems[ indices[ i ] ]; }

            //  Select the documents.
            this.controller.selectDocuments( docs );
            this.view.refresh();
        }
    }
    
    final FilesView view;
    final Controller controller;
}
