/*
 * Asks the controller to show the item's page; loadImage queues it when a failed page is the
 * current page.
 */
package com.galdalix.deskunpdf;

class ThumbnailShowTask implements Runnable
{
    ThumbnailShowTask( ThumbnailItem item )
    { this.item = item; }

    @Override
    public final void run()
    { this.item.view.controller.showPage( this.item.pageIndex ); }

    final ThumbnailItem item;
}
