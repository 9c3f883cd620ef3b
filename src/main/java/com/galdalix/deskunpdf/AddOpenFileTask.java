/*
 * Adds one document to the files view's open-files list and makes it the selection. It then sets
 * the item's tooltip and status from the document's current conversion status. Both fields are
 * fixed in the constructor.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.Credentials2;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;

class AddOpenFileTask implements Runnable
{
    AddOpenFileTask( FilesView ui, PdfDocumentModel doc )
    { 
      this.view = ui;
      this.document = doc;
    }
    
    @Override
    public final void run() 
    { 
        this.view.openFiles.add( this.document );
        this.view.openFiles.select( new Credentials2[]{ this.document } );
        this.view.openFiles.setTooltipText( this.document, this.document.getConversionStatus() );
        this.view.openFiles.setStatus( this.document, this.document.getConversionStatus() );
    }
    final FilesView view;
    final PdfDocumentModel document;
}
