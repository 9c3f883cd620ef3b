/*
 * Shows a document under a given title in the single-document view's preview. It does nothing when
 * that view has no preview view at the moment it runs.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.Credentials2;

class SingleDocumentPreviewShower implements Runnable
{
    SingleDocumentPreviewShower( SingleDocumentView ui, Credentials2 doc, String f ) {
        this.view = ui;
        this.document = doc;
        this.title = f;
    }
    
    @Override
    public final void run() {
        if ( this.view.previewView != null )
        { this.view.previewView.show( this.document, this.title ); }
    }
    
    final SingleDocumentView view;
    final Credentials2 document;
    final String title;
}
