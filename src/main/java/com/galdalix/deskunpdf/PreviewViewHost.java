/*
 * PreviewHost backed by a PreviewView, where each callback reads or writes that view's fields
 * directly. Refreshing the preview updates the visible card, and thumbnail invalidation goes to
 * its pdfThumbnails. setImagePainted stores the flag in imagePainted.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.swingapp.action.Actions;

class PreviewViewHost implements PreviewHost 
{ 
    PreviewViewHost( PreviewView ui ) { this.view = ui; }

    @Override
    public final Controller getController() { return this.view.controller; }
    @Override
    public final void refreshPreview() { this.view.updateVisibleCard(); }
    @Override
    public final Actions getActions() { return this.view.actions; }
    @Override
    public final void invalidateThumbnails( boolean force )
    { this.view.pdfThumbnails.invalidate( force ); }
    @Override
    public final void setImagePainted( boolean flag )
    { this.view.imagePainted = flag; }

    final PreviewView view;
}
