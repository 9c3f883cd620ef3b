/*
 * Adapts the view's openFiles list into an item model that shows only documents queued for or
 * undergoing conversion. add marks a document CONVERSION_PENDING in openFiles and records it by
 * id, and remove sets it back to OPEN and drops the record. getAllItems and getSelectedItems read
 * openFiles, then filterConverting keeps the pending or converting entries and returns the
 * instance recorded under each id. Status, tooltip and selection calls pass straight through to
 * openFiles.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.Credentials2;
import com.galdalix.deskunpdf.modelfacade.ConversionStatus;
import com.galdalix.items.ItemModel;
import com.galdalix.items.ItemStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Item model over the view's openFiles list. It exposes only documents that are pending or
 * converting, and keys them by getId().
 */
class ConvertibleFileList implements ItemModel
{
    ConvertibleFileList( FilesView ui ) 
    { 
      this.view = ui;
      // Maps getId() to the added document. A second document with the same key replaces the
      // first.
      this.documentsById = new HashMap();
    }

    @Override
    public final void add( Credentials2 doc )
    { 
        this.view.openFiles.setTooltipText( doc, ConversionStatus.CONVERSION_PENDING );
        this.view.openFiles.setStatus( doc, ConversionStatus.CONVERSION_PENDING );
        
        // The instance stored here is the one filterConverting returns, even when openFiles holds
        // a different object with the same id.
        this.documentsById.put( doc.getId(), doc ); 
    }
    
    @Override
    public final Credentials2[] getAllItems() 
    { return this.filterConverting( this.view.openFiles.getAllItems() ); }
    
    @Override
    public final Credentials2[] getSelectedItems()
    { return this.filterConverting( this.view.openFiles.getSelectedItems() ); }

    @Override
    public final void remove( Credentials2[] doc )
    { 
        for ( int i = 0; i < doc.length; ++i )
        {
            // Removing an id that was never added leaves the map unchanged, but the document is
            // still reset to OPEN.
            this.documentsById.remove( doc[ i ].getId() );
            this.view.openFiles.setTooltipText( doc[ i ], ConversionStatus.OPEN );
            this.view.openFiles.setStatus( doc[ i ], ConversionStatus.OPEN );
        }
    }
    
    @Override
    public final void select( Credentials2[] doc ) 
    { this.view.openFiles.select( doc ); }

    @Override
    public final ItemStatus getStatus( Credentials2 doc )
    { return this.view.openFiles.getStatus( doc ); }
    
    @Override
    public final void setStatus( Credentials2 doc, ItemStatus status ) 
    { this.view.openFiles.setStatus( doc, status ); }

    @Override
    public final void setTooltipText( Credentials2 doc, Object tooltip ) 
    { this.view.openFiles.setTooltipText( doc, tooltip ); }
    
    @Override
    public final void showTooltipText( Credentials2 doc )
    { this.view.openFiles.showTooltipText( doc ); }

    /**
     *  Returns the added documents among the given ones whose status is
     *  CONVERSION_PENDING or CONVERTING.
     */
    private Credentials2[] filterConverting(Credentials2[] doc)
    {
        List filteredJobs = new ArrayList();

        for ( int i = 0; i < doc.length; ++i )
        {
            // Statuses are always read from openFiles, so setStatus calls from elsewhere decide
            // what the filter keeps.
            ItemStatus state = this.view.openFiles.getStatus( doc[ i ] );

            // A document with either status but no entry under its id yields a null element in the
            // result.
            if ( state == ConversionStatus.CONVERSION_PENDING || state == ConversionStatus.CONVERTING )
            { filteredJobs.add( this.documentsById.get( doc[ i ].getId() ) ); }
        }
        // An empty input array, or one with no matches, gives a zero-length array.
        return (Credentials2[])(filteredJobs.toArray( new Credentials2[ 0 ] ));
    }

    final FilesView view;
    
    private Map documentsById;
}
