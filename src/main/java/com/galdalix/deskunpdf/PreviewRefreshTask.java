/*
 * Event-thread step queued by DocumentLoadTask that loads page sizes into that task's thumbnails
 * view after preloading.
 */
package com.galdalix.deskunpdf;

class PreviewRefreshTask implements Runnable
{
    PreviewRefreshTask( DocumentLoadTask owner ) { this.owner = owner; }
        
    @Override
    public final void run()
    { this.owner.view.loadPageSizes(); }

    final DocumentLoadTask owner;
}
