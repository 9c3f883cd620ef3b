package com.galdalix.deskunpdf;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.serial.Snapshot;
import com.galdalix.common.util.ThreadLists;
import com.galdalix.common.util.Utils;
import com.galdalix.deskunpdf.controller.PdfPageImage;
import com.galdalix.items.CacheEntry;
import com.galdalix.items.CacheRequest;
import com.galdalix.items.ImageCache;
import com.galdalix.progress.ErrorRecord;
import com.galdalix.swingapp.imaging.ImageHandle;
import com.galdalix.swingapp.resources.DeferredTasks;
import com.galdalix.swingapp.resources.UiUtil;
import com.galdalix.swingapp.widget.ItemRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * One page thumbnail. It paints its own list cell and acts as the cache request for the page image
 * at the current zoom.
 */
class ThumbnailItem implements CacheRequest, ItemRenderer
{
    /**
     *  Creates a thumbnail item with the specified document page
     *  and preferred size.
     */
    ThumbnailItem( PDFThumbnailsView ui, int page, Dimension size )
    {
        this.view = ui;
        this.pendingRender = false;
        this.pageIndex = page;
        this.size = size;
        // A null size is rejected because getPreferredSize and scaledSize rely on it.
        if ( this.size == null ) { throw new IllegalArgumentException(); }
    }
    
    
    final int getPageIndex() { return this.pageIndex; }

    @Override
    public final Dimension getPreferredSize() { return this.size; }


    /**
     *  Returns the label text to be used for this item:
     *  thumbnail items keep the default 1-based page numbers.
     */
    @Override
    public final String getText() { return "Page " + ( this.pageIndex + 1 ); }


    /**
     *  Paints this item.
     */
    @Override
    public final void drawCell( Graphics2D gc, Rectangle bounds, 
                                float zoom, boolean render )
    {
        //  Install the wheel listener on the first paint.
        if ( !this.view.initialized )
        {
            this.view.installWheelListener();
            this.view.initialized = true;
        }
        
        // Target size at this zoom; for example, a 100x140 preferred size at zoom 1.5 gives
        // 150x210.
        Dimension sz = this.scaledSize( zoom );
        
        // A new page image is made only when the zoom size or the controller's render settings
        // change. renderedSize is null on the first paint, so an image is always made then.
        if ( !Utils.equalsNullSafe( this.renderedSize, sz )
        ||   !Utils.equalsNullSafe( this.renderParams, this.view.controller.getLastSnapshot() ) )
        {
            // When an earlier image is replaced, a NO_DIMENSION image for this page goes to the
            // controller first. This is skipped on the first paint.
            if ( this.renderedSize != null )
            {
                PdfPageImage unrenderedImage = new PdfPageImage( this.view.document,
                                                                 PdfPageImage.NO_DIMENSION,
                                                                 this.pageIndex );
                this.view.controller.purgePageImage( unrenderedImage );
            }
            this.image = new PdfPageImage( this.view.document, sz, this.pageIndex );
            this.renderedSize = sz;
            this.renderParams = this.view.controller.getLastSnapshot();
        }
        
        //  Draw the page image when it is available, else a labelled placeholder.
        if ( !this.view.controller.isPreviewEnabled() || DeferredTasks.getInstance().isDeferring()
        || this.loadImage() == null )
        { this.paintPlaceholder( gc, bounds, zoom, render ); }
        else
        { this.paintImage( gc, bounds, zoom, render ); }
    }
    
//  methods from CacheRequest

    @Override
    public final void reset() 
    { if ( this.image != null ) { this.image.dispose(); } }
    
    /**
     * Throws NullPointerException if called before drawCell has created an image.
     */
    @Override
    public final String getKey() { return this.image.getKey(); }
    
    @Override
    public final boolean isNeeded() 
    {
        // A disposed list or a cancelled generator (its document closed, which isOcrEnabled
        // reports) makes the request unnecessary.
        if ( this.view.list.isDisposed() ) { return false; }

        if ( this.view.imageGenerator.isOcrEnabled() ) { return false; }

        //  Needed only while the page is visible in the list.
        final boolean[] result = new boolean[ 1 ];
        // result[0] is read right after this call, so the task must have finished by then. It
        // stays false unless this page is visible in the selected document.
        UiUtil.runOnEventThread(new VisibilityCheckTask( this, result ));
        return result[ 0 ];
    }
    
    @Override
    public final CacheEntry load() 
    {
        // With the list disposed, the current image is returned and nothing is loaded.
        if ( this.view.list.isDisposed() ) { return this.image; }
        
        //  Wait until the image generator is ready, then load the page.
        try 
        {
            // Waits on the generator's monitor until it reports ready. The loop re-checks after
            // each wakeup, and an interrupt does not end the wait.
            synchronized ( this.view.imageGenerator ) 
            { while ( !this.view.imageGenerator.hasSnapshot() ) 
            {
                try { this.view.imageGenerator.wait(); }
                catch ( InterruptedException ix ) { }
            } }

            // The load runs inside the try so the catch below can sort its failures.
            this.view.imageGenerator.convertPage( this.pageIndex );
        }
        catch ( Exception x ) 
        {
            // Failures during shutdown, in document state 5, or after the document has closed
            // return null, and the page is not marked failed.
            if ( this.view.controller.isShuttingDown() 
                 || this.view.document.getState() == 5
                 || this.view.document.isEmpty() )
            {
                return null;
            }
            // Any other failure flags the page as failed. EMPTY_ENTRY makes paintImage draw a
            // crossed-out box, and then the error is thrown.
            this.conversionFailed = true;
            
            //  Mark the page image as failed.
            this.image.setDelegate( ImageCache.EMPTY_ENTRY );

            throw new DDException( 5,
                                   "Error converting page to image ["
                                      + this.view.document.getDisplayName() + "]",
                                   x );
        }

        //  Forward recorded errors to the controller.
        List l = ThreadLists.snapshot();

        for ( int i = 0; i < l.size(); i++ )
        {
            // Only ErrorRecord entries are reported; other entries are skipped.
            if ( !( l.get( i ) instanceof ErrorRecord ) ) { continue; }

            ErrorRecord rec = (ErrorRecord)l.get( i );
            this.view.controller.showPromptFor( rec, this.view.document );
        }
        
        //  Get resulting thumbnail image.
        CacheEntry thumbnail = this.view.imageGenerator.getScaledImage( this.pageIndex, 
            this.bounds.width , this.bounds.height , 1 );

        // With no thumbnail, null is returned and the image's delegate stays as it was.
        if ( thumbnail == null ) { return null; }

        // The thumbnail becomes the delegate before it is disposed. The returned entry is this
        // item's image, not the thumbnail.
        this.image.setDelegate( thumbnail );

        thumbnail.dispose();
        return this.image;
    }
    
    /**
     *  Schedules a refresh once an image has been loaded.
     */
    @Override
    public final void onLoaded( CacheEntry obj )
    {
        // A null entry means nothing loaded, and a disposed list needs no refresh.
        if ( obj == null ) { return; }

        if ( this.view.list.isDisposed() ) { return; }

        // The refresh is posted to the event thread rather than run in this callback.
        SwingUtilities.invokeLater( new ThumbnailRenderedTask( this ) );
    }
    
////// Others
    
    @Override
    public final String toString()
    { return "Thumbnail[" + this.view.document.getDisplayName() + ", " + this.pageIndex + "]"; }

//////// PRIVATE 
    
    /**
     *  Paints a graphics object that does not have an image as
     *  its icon. This method draws the item text in the middle
     *  of the item bounds in the default thumbnail  font, then 
     *  schedules an icon load.
     */
    private void paintPlaceholder( Graphics2D gc, Rectangle bounds, 
                                   float zoom, boolean render )
    {
        //  Center using the scaled item size.
        Dimension bsz = this.scaledSize( zoom );
        int w = bsz.width;
        int h = bsz.height;
        
        // Paint text.
        String label = this.getText();
        
        gc.setFont( PDFThumbnailsView.labelFont );
        // The font is set first so the metrics below use it. The outline is drawn in the current
        // colour.
        gc.draw( bounds );
        
        FontMetrics m = gc.getFontMetrics();
        int th = m.getHeight();
        int tw = m.stringWidth( label );
        
        // Centred on the scaled size: with w=100, h=140, text 40 wide and 14 high and bounds at
        // 0,0, the baseline point is (50-20-2, 70-7+4) = (28, 67).
        gc.drawString( this.getText(),
                       bounds.x + ( w >> 1 ) - ( tw >> 1 ) - 2,
                       bounds.y + ( h >> 1 ) - ( th >> 1 ) + 4 );
        
        // Kept for load(), which sizes the thumbnail from these bounds.
        this.bounds = bounds;
        //  Request image to replace this placeholder.
        this.setImage( new PdfPageImage( this.view.document, bsz, this.pageIndex ) );
        // No deferred load is queued while rendering is disabled or a render is already pending.
        if ( this.view.controller.isPreviewEnabled() && !this.pendingRender )
        { DeferredTasks.getInstance().defer( this.pageKey( this.pageIndex ),
                                        new ThumbnailIconUpdateTask( this ) ); }
    }
    
//////// PRIVATE image utilities

    private void setImage( PdfPageImage img )
    { if ( !Utils.equalsNullSafe( this.image, img ) ) { this.image = img; } }
        
    /**
     * EMPTY_ENTRY marks a failed page and is drawn as a grey box with both diagonals. A null
     * delegate paints nothing.
     */
    private void paintImage( Graphics2D gc, Rectangle bounds, 
                             float zoom, boolean render )
    {
        final CacheEntry img = this.image.getDelegate();
        
        if ( img == ImageCache.EMPTY_ENTRY )
        {
            //  Paint a crossed-out box for a failed page.
            gc.setColor( Color.GRAY );
            gc.draw( bounds );
            gc.draw( new Line2D.Float( bounds.x, bounds.y,
                                         bounds.x + bounds.width,
                                         bounds.y + bounds.height ) );
            gc.draw( new Line2D.Float( bounds.x + bounds.width,
                                         bounds.y,
                                         bounds.x, bounds.y + bounds.height ) );
        }
        else if ( img != null )
        {
            // Any other delegate must be an ImageHandle. It is drawn at its own size from the
            // top-left corner of bounds.
            ImageHandle handle = (ImageHandle)img;
            
            if ( handle != null ) 
            { handle.draw( gc, bounds.x, bounds.y ); }
        }
    }
    
    
    /**
     * Truncates toward zero; for example, a width of 99 at zoom 1.5 is 148.5 and becomes 148.
     */
    private Dimension scaledSize( float zoom )
    {
        Dimension base = this.getPreferredSize();
        //  Compute the scaled image size.
        int w = (int)( base.getWidth() * zoom );
        int h = (int)( base.getHeight() * zoom );
        return new Dimension( w, h );
    }
    
    //  Key for deferred image loads: zero-padded page index and class name.
    private String pageKey( int idx )
    { 
        // Pads to four digits, so page 7 gives "0007" followed by the class name. Indices of 10000
        // or more stay unpadded.
        String key = idx + "";
        while ( key.length() < 4 ) { key = "0" + key; }
        return key + this.getClass().getName();
    }
    
    /**
     * Skipped once the list is disposed. Otherwise the list repaint is posted to the event thread.
     */
    final void scheduleRepaint() 
    { 
        if ( this.view.list.isDisposed() ) { return; }
        
        SwingUtilities.invokeLater( new ThumbnailRepaintTask( this ) );
    }
    
    final CacheEntry loadImage()
    {
        // Page status 2 is treated as a failed conversion. The image is marked EMPTY_ENTRY and
        // returned without a render request.
        if ( this.view.document.getPageStatus( this.getPageIndex() ) == 2 )
        {
            this.conversionFailed = true;
            
            //  Mark the page image as failed.
            this.image.setDelegate( ImageCache.EMPTY_ENTRY );
            
            // If the failed page is the selected one, it is shown again on the event thread.
            if ( this.view.controller.getCurrentPage() == this.pageIndex )
            { SwingUtilities.invokeLater( new ThumbnailShowTask( this ) ); }
            
            return ImageCache.EMPTY_ENTRY;
        }
        
        // pendingRender, set below on a null result, stays true until ThumbnailRenderedTask clears
        // it. Until then paintPlaceholder queues no more loads.
        CacheEntry clonedImage = this.view.controller.loadImage( this );

        //  Submitted a thumbnail render.
        if ( clonedImage == null )
        { this.pendingRender = true; }
        
        return clonedImage;
    }
    
    /**
     * 0-based page index; the label shows this value plus one.
     */
    int pageIndex;
    
    private Dimension size;
    private Dimension renderedSize;
    private Snapshot renderParams;
    
    /**
     * Set only by paintPlaceholder; load() reads it for the thumbnail size.
     */
    private Rectangle bounds;
    
    private PdfPageImage image;

    boolean conversionFailed;
    boolean pendingRender;

    final PDFThumbnailsView view;
}
