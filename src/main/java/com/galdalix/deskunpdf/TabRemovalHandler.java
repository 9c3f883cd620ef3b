/*
 * Handles removal of a tab by index. The tab's component, which must be a DocumentView, lists its
 * documents, and the controller closes each one as a PdfDocumentModel.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.Credentials2;
import com.galdalix.deskunpdf.controller.DocumentView;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.swingapp.widget.ValueListener;

class TabRemovalHandler implements ValueListener 
{
    TabRemovalHandler( TabbedDocumentsView ui )
    { this.view = ui; }

    @Override
    public void accept( int tab ) 
    {
        // Reads the component at the given index, so the tab must still be in the folder at that
        // index when this runs.
        DocumentView page = (DocumentView)this.view.tabFolder.getComponentAt( tab );
        Credentials2[] docs = page.getDocuments();
        
        for ( int i = 0; i < docs.length; ++i )
        { this.view.controller.closeDocument( (PdfDocumentModel)docs[i] ); }
    }
    final TabbedDocumentsView view;
}
