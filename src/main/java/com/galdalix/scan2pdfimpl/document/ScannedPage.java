package com.galdalix.scan2pdfimpl.document;

import com.galdalix.awt.image.ImageLoader;
import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.FileUtils;
import com.galdalix.scan2pdfimpl.uihelper.PageLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;

import sun.awt.image.ToolkitImage;

/**
 * A single scanned page, kept as an image file (JPEG for scans) in the document's temp directory,
 * with a thumbnail drawn at the current target size.
 */
public class ScannedPage
{
    // Constant fields
    ///////////////////////////////////////
    private static final int
            MAX_BITMAP_BYTES = 15 * 1024 * 1024;
    ///////////////////////////////////////
    // Accessors
    ///////////////////////////////////////
    public final File getFile()     {  return file;         }
    public final int getRotation()  {    return rotation;   }
    /**
     * The thumbnail is redrawn at once. The layout and the PDF output handle only 0, 90, 180 and
     * 270.
     */
    public final void setRotation(int rotation)   {
        this.rotation = rotation;
        regenerateThumbnail ();
    }

    // Dynamic fields
    ///////////////////////////////////////
    public final BufferedImage getThumbnail () {
        return thumbnail;
    }
    /**
     * A null size leaves the page without a thumbnail.
     */
    public final void setTargetSize (final Dimension targetSize) {
        this.targetSize = targetSize;
        regenerateThumbnail ();
    }

    // Loads the page image, scaled down if it's too large.
    ///////////////////////////////////////
    public final BufferedImage loadImage()
    {
        try {
            return readScaledImage (file, false);
        }
        catch (IOException ioex) {
            throw new DDException (5, ioex);   }
    }
    public final void clearThumbnail()   {
        if (thumbnail != null) thumbnail.flush();
        thumbnail = null;  }

    // Drops the thumbnail and deletes the page's file.
    public final void delete () {
        clearThumbnail ();
        if (file.exists ()) file.delete ();  }

    private Document2 document;

    // -1 means no rotation is set yet; no thumbnail is drawn then.
    private int rotation = -1;
    private BufferedImage thumbnail;
    private Dimension targetSize;
    private File file;

    // Constructors
    ///////////////////////////////////////
    // Used to initialize from files
    public ScannedPage (final File file, final int rotation, final Document2 document)
    {
        try
        {
            // rotation and document are set first because initTempFile() reads the document's temp
            // directory. No thumbnail is drawn yet because targetSize is still null.
            this.rotation = rotation;
            this.document = document;
            // The copy keeps the file's own type in its name, so a PNG, TIFF... page is not taken
            // for JPEG data when the PDF is written.
            final String name = file.getName ();
            initTempFile (name.indexOf ('.') < 0 ? "" : name.substring (name.lastIndexOf ('.')));
            FileUtils.copyFile (this.file, file);
            shrinkTempFile ();
        }
        catch (IOException ioex) {
            throw new DDException (5, ioex);   }
    }
    public ScannedPage (final Image original, final int rotation, final Document2 document)
    {
        // Extract the buffered image, place it in the file.
        RenderedImage image;
        if (original instanceof RenderedImage)
            image = (RenderedImage) original;
        else if (original instanceof ToolkitImage)
            image = ((ToolkitImage) original).getBufferedImage ();
        else
            image = ImageLoader.toBufferedImage (original, null);
        try
        {
            this.rotation = rotation;
            this.document = document;
            initTempFile (".jpg");
            ImageIO.write (image, "jpg", this.file);
            shrinkTempFile ();
        }
        catch (IOException ioex) {
            throw new DDException (5, ioex);   }
        // The image is flushed only after the JPEG is written. When the caller passed a
        // BufferedImage, that same image is flushed.
        if (image instanceof BufferedImage)
            ((BufferedImage) image).flush ();
    }
    // /////////////////////////////////////
    /**
     * Initialize the temp file to a file named with the given suffix in the document directory.
     */
    private void initTempFile(final String suffix)  throws IOException
    {
        // createTempFile only supplies a unique name; the page file itself lives in the document's
        // temp directory.
        final File unique = File.createTempFile ("ddimg", suffix);
        this.file = new File (
                this.document.getTempFile (),
                unique.getName ());
        unique.delete ();
    }
    // Scales the file down in place if the image is too large.
    private void shrinkTempFile()
    {
        try {
            // Only the rewrite of the file matters here, so the returned image is released at
            // once.
            readScaledImage (this.file, true).flush ();
        }
        catch (IOException ioex) {
            throw new DDException (5, ioex);   }
    }
    // /////////////////////////////////////
    /**
     * Draws an image on a white page, fit to the specified size and rotated.
     */
    public static void drawFitted(
            final Graphics2D g2,
            final int tW,
            final int tH,
            final PageSize pageSize,
            final int rotation,
            final Image origImage,
            final ImageObserver io)   {
        final int                oW = origImage.getWidth (null),
                oH = origImage.getHeight (null);
        final Rectangle[] pageRects = new Rectangle[2];
        PageLayout.computeLayout (
                new Dimension (tW, tH),
                new Dimension (pageSize.getWidth(), pageSize.getHeight()),
                new Dimension (oW, oH),
                rotation,
                pageRects);

                g2.setColor (Color.WHITE);
                // The white page is filled before the rotation, so it stays upright.
                g2.fill (pageRects[0]);
                g2.setRenderingHint (RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                // rects[1] came back turned by +rotation around the target center. Turning the
                // graphics by -rotation around the same point lays the image, drawn at its own
                // aspect, onto the computed area.
                g2.rotate (Math.toRadians (-rotation), tW >> 1, tH >> 1);
        g2.drawImage (origImage.getScaledInstance (pageRects[1].width, pageRects[1].height, Image.SCALE_SMOOTH), pageRects[1].x, pageRects[1].y, pageRects[1].width, pageRects[1].height, io);
        // Outline the image area.
        g2.setColor (Color.BLACK);
        g2.drawRect (pageRects[1].x, pageRects[1].y, pageRects[1].width - 1, pageRects[1].height - 1);
    }

    // /////////////////////////////////////
    /**
     * Recreates the thumbnail to fit the current size into the image area.
     */
    final void regenerateThumbnail ()
    {
        // Close the old thumbnail.
        clearThumbnail ();
        // No thumbnail is drawn until both a rotation and a target size are known. The document's
        // page size must also be set.
        if (rotation == -1 || targetSize == null)
            return;
        // Create the buffered image.
        thumbnail = new BufferedImage (
                targetSize.width,
                targetSize.height,
                BufferedImage.TYPE_INT_ARGB);
        final Graphics2D thumbnailG2 = (Graphics2D) thumbnail.getGraphics ();
        try
        {
            final BufferedImage image = readScaledImage (file, false);
            if (image == null)
                throw new DDException (5, "The file you specified is not a readable image file.");
            drawFitted (thumbnailG2,
                    thumbnail.getWidth (),
                    thumbnail.getHeight (),
                    document.getPageSize(),
                    getRotation (),
                    image,
                    null
            );
            image.flush ();
        }
        catch (IOException ioex) {
            throw new DDException (5, ioex);   }
        finally {
            thumbnailG2.dispose ();
        }
    }

    // /////////////////////////////////////
    // Reads an image and scales it down if it's too large to fit into memory;
    //  optionally writes the scaled image back to the file.
    private static BufferedImage readScaledImage (final File file, final boolean save) throws IOException
    {
        final BufferedImage wholeImage = ImageIO.read (file);
        BufferedImage result;
        // Failed or no ImageIO codec found
        if (wholeImage == null)
            result = JAI.create ("FileLoad", file.getPath ()).getAsBufferedImage ();
        else
            result = wholeImage;
        // 4 bytes per pixel
        float side = 1;
        // The scale shrinks in 0.01 steps until the decoded bitmap, at 4 bytes per pixel, fits in
        // MAX_BITMAP_BYTES. Example: 4000x3000 needs 48,000,000 bytes, so the loop stops near
        // 0.57, giving about 2280x1710.
        while ((int) (side * result.getWidth () * side * result.getHeight () * 4f) > MAX_BITMAP_BYTES)
            side -= 0.01f;

        // Exact comparison works because side changes only if the loop ran.
        if (side == 1f)
            return result;

        // TYPE_INT_RGB drops any alpha, which the JPEG written later doesn't keep.
        final BufferedImage newImage = new BufferedImage ((int) (side * result.getWidth ()), (int) (side * result.getHeight ()), BufferedImage.TYPE_INT_RGB);
        final Graphics2D newImageG2 = (Graphics2D) newImage.getGraphics ();
        newImageG2.drawRenderedImage (result, AffineTransform.getScaleInstance (side, side));
        newImageG2.dispose ();
        result.flush ();
        // Replace the file with the scaled image.
        if (save)
            ImageIO.write (newImage, "jpg", file);
        return newImage;
    }
}
