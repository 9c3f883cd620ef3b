/*
 * Repaints the thumbnail list of the item's view; scheduleRepaint queues it on the event thread.
 */
package com.galdalix.deskunpdf;

class ThumbnailRepaintTask implements Runnable
{
    ThumbnailRepaintTask( ThumbnailItem item )
    { this.item = item; }

    @Override
    public final void run()
    { this.item.view.list.repaint(); }

    final ThumbnailItem item;
}
