/*
 * Decides whether a thumbnail's page is on screen and writes the answer into result[0], which
 * ThumbnailItem.isNeeded then reads.
 */
package com.galdalix.deskunpdf;

class VisibilityCheckTask implements Runnable
{
    VisibilityCheckTask( ThumbnailItem item, boolean[] b )
    {
        this.item = item;
        this.result = b;
    }

    @Override
    public final void run()
    {
        boolean visible = false;
        
        // The result is written only when the item's document is the active one and the list is
        // not disposed; otherwise result[0] keeps its earlier value, false for a fresh array.
        if ( this.item.view.controller.getActiveDocument() == this.item.view.document
        && !this.item.view.list.isDisposed() )
        {
            int[]  indices = this.item.view.list.getVisibleItems();
            
            // Stops at the first visible index equal to the page index; e.g. visible items {4, 5,
            // 6} and page 5 give true.
            for ( int j = 0; !visible && j < indices.length; j++ )
            { if ( indices[ j ] == this.item.pageIndex ) { visible = true; } }
            
            this.result[ 0 ] = visible;
        }
    }

    final ThumbnailItem item;
    final boolean[] result;
}
