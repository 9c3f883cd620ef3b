/*
 * Runs on the event thread after a thumbnail loads. It clears the item's pending flag, shows the
 * page again if it is the controller's current page, and repaints the list.
 */
package com.galdalix.deskunpdf;

class ThumbnailRenderedTask implements Runnable
{
    ThumbnailRenderedTask( ThumbnailItem item )
    { this.item = item; }

    @Override
    public final void run()
    {
        this.item.pendingRender = false;
        
        if ( this.item.view.controller.getCurrentPage() == this.item.pageIndex )
        { this.item.view.controller.showPage( this.item.pageIndex ); }
        this.item.scheduleRepaint();
    }

    final ThumbnailItem item;
}
