/*
 * Keeps the controller in step with the selected tab. On a change, the documents of the newly
 * selected DocumentView are selected in the controller, the view is notified and its card is
 * shown. Tabs are refreshed on every event, including ones the view itself caused.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.Credentials2;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.deskunpdf.controller.DocumentView;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TabSelectionListener implements ChangeListener
{
    TabSelectionListener( TabbedDocumentsView ui, Controller c )
    {
        this.view = ui;
        this.controller = c;
    }

    @Override
    public final void stateChanged( ChangeEvent e )
    {
        // Changes the view makes itself, flagged by initiator, skip the controller call.
        if ( !this.view.initiator )
        { 
            DocumentView view = (DocumentView)this.view.tabFolder.getSelectedComponent();
            
            // With no selected component there is nothing to select; only the tab refresh below
            // runs.
            if ( view != null )
            { 
                Credentials2[] doc = view.getDocuments();
                PdfDocumentModel[] pdoc = new PdfDocumentModel[ doc.length ];
                
                for ( int i = 0; i < doc.length; i++ )
                { pdoc[ i ] = (PdfDocumentModel)doc[ i ]; }
    
                // During shutdown the controller is not asked to select documents and no card is
                // shown.
                if ( !this.controller.isShuttingDown() )
                { 
                    this.controller.selectDocuments( pdoc ); 
                    this.view.selectedView().onSelected();
                    this.view.showCard();
                }
            }
        }
        
        this.view.refreshTabs();
    }
    
    final TabbedDocumentsView view;
    final Controller controller;
}
