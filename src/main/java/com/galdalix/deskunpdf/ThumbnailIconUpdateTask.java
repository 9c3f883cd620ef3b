/*
 * Deferred task that asks its thumbnail item to load its image; the item's placeholder painting
 * queues it.
 */
package com.galdalix.deskunpdf;

class ThumbnailIconUpdateTask implements Runnable
{
    ThumbnailIconUpdateTask( ThumbnailItem item )
    { this.item = item; }

    @Override
    public final void run()
    { this.item.loadImage(); }

    final ThumbnailItem item;
}
