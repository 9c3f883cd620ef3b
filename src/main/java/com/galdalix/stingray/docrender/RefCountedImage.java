/*
 * Wraps a BufferedImage so that several holders can share it through retain and flush calls, while
 * almost every inherited query or write throws UnsupportedOperationException. The constructor
 * counts the first holder, retain adds one, and flush removes one; the flush that brings the count
 * to zero hands the wrapped image to ImageUtils.flush. The real pixels are reached only through
 * getImage. Only toString, coerceData and the count methods work without throwing.
 */
package com.galdalix.stingray.docrender;

import com.galdalix.awt.image.ImageUtils;
import com.galdalix.common.exception.DDException;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.TileObserver;
import java.awt.image.WritableRaster;
import java.util.Vector;

/*
 * BufferedImage wrapper that counts references to the wrapped image:
 * every flush call decrements the use ref, the image data is deleted
 * only when the ref reaches 0.
 * Possibly unflushed objects are reported in finalize.
 */
class RefCountedImage extends BufferedImage
{

    /**
     * Builds the superclass on the wrapped image's color model and raster, so both objects refer
     * to the same raster, and takes the first reference.
     */
    RefCountedImage(BufferedImage image)
    {
        // A RefCountedImage argument already fails here, because its getColorModel throws
        // UnsupportedOperationException; either way, wrappers cannot be nested.
        super(image.getColorModel(), image.getRaster(),
              image.isAlphaPremultiplied(), null);
        if (image instanceof RefCountedImage) {
            throw new UnsupportedOperationException();
        }
        this.image = image;
        // Counts the creator as a holder, so one flush with no matching retain passes the image to
        // ImageUtils.flush.
        retain();
    }

    /**
     * Adds a holder; each retain needs one matching flush before the count can reach zero.
     */
    final void retain()
    {
        this.refCount++;
    }

    /**
     * The only route to the pixels, size and color model, since the wrapper's own accessors throw.
     */
    final BufferedImage getImage()
    {
        return image;
    }

    /**
     * Tile observers, raster and data access, graphics creation and size queries all throw, so the
     * wrapper cannot be drawn into or read like an ordinary BufferedImage.
     */
    public final void addTileObserver(TileObserver observer)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns without throwing, so code that coerces the alpha state goes on without touching the
     * shared raster.
     */
    public final void coerceData(boolean isAlphaPremultiplied)
    {
        // intentionally ignored
    }

    public final WritableRaster copyData(WritableRaster raster)
    {
        throw new UnsupportedOperationException();
    }

    public final Graphics2D createGraphics()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * equals and hashCode both throw, so the wrapper cannot serve as a key in a hash-based
     * collection or be compared with equals.
     */
    public final boolean equals(Object obj)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Example: construct (1), retain (2), flush (1), flush (0) passes the image to
     * ImageUtils.flush; a third flush takes the count to -1 and throws DDException, and the count
     * stays below zero after that.
     */
    public final void flush()
    {
        this.refCount--;
        if (refCount < 0)
            throw new DDException(
                    1,
                    "flush(): refs is already 0");
        // Runs on the flush that brings the count to zero; if a retain comes after it, a later
        // flush reaching zero calls it again.
        if (refCount == 0) {
            ImageUtils.flush(image, false);
        }
    }

    public final WritableRaster getAlphaRaster()
    {
        throw new UnsupportedOperationException();
    }

    public final ColorModel getColorModel()
    {
        throw new UnsupportedOperationException();
    }

    public final Raster getData()
    {
        throw new UnsupportedOperationException();
    }

    public final Raster getData(Rectangle rect)
    {
        throw new UnsupportedOperationException();
    }

    public final Graphics getGraphics()
    {
        throw new UnsupportedOperationException();
    }

    public final int getHeight()
    {
        throw new UnsupportedOperationException();
    }

    public final int getHeight(ImageObserver observer)
    {
        throw new UnsupportedOperationException();
    }

    public final int getMinTileX()
    {
        throw new UnsupportedOperationException();
    }

    public final int getMinTileY()
    {
        throw new UnsupportedOperationException();
    }

    public final int getMinX()
    {
        throw new UnsupportedOperationException();
    }

    public final int getMinY()
    {
        throw new UnsupportedOperationException();
    }

    public final int getNumXTiles()
    {
        throw new UnsupportedOperationException();
    }

    public final int getNumYTiles()
    {
        throw new UnsupportedOperationException();
    }

    public final Object getProperty(String name, ImageObserver observer)
    {
        throw new UnsupportedOperationException();
    }

    public final Object getProperty(String name)
    {
        throw new UnsupportedOperationException();
    }

    public final String[] getPropertyNames()
    {
        throw new UnsupportedOperationException();
    }

    public final WritableRaster getRaster()
    {
        throw new UnsupportedOperationException();
    }

    public final int[] getRGB(int startX, int startY, int w, int h, int[] rgbArray, int offset, int scansize)
    {
        throw new UnsupportedOperationException();
    }

    public final int getRGB(int x, int y)
    {
        throw new UnsupportedOperationException();
    }

    public final SampleModel getSampleModel()
    {
        throw new UnsupportedOperationException();
    }

    public final Image getScaledInstance(int width, int height, int hints)
    {
        throw new UnsupportedOperationException();
    }

    public final ImageProducer getSource()
    {
        throw new UnsupportedOperationException();
    }

    public final Vector getSources()
    {
        throw new UnsupportedOperationException();
    }

    public final BufferedImage getSubimage(int x, int y, int w, int h)
    {
        throw new UnsupportedOperationException();
    }

    public final Raster getTile(int tileX, int tileY)
    {
        throw new UnsupportedOperationException();
    }

    public final int getTileGridXOffset()
    {
        throw new UnsupportedOperationException();
    }

    public final int getTileGridYOffset()
    {
        throw new UnsupportedOperationException();
    }

    public final int getTileHeight()
    {
        throw new UnsupportedOperationException();
    }

    public final int getTileWidth()
    {
        throw new UnsupportedOperationException();
    }

    public final int getTransparency()
    {
        throw new UnsupportedOperationException();
    }

    public final int getType()
    {
        throw new UnsupportedOperationException();
    }

    public final int getWidth()
    {
        throw new UnsupportedOperationException();
    }

    public final int getWidth(ImageObserver observer)
    {
        throw new UnsupportedOperationException();
    }

    public final WritableRaster getWritableTile(int tileX, int tileY)
    {
        throw new UnsupportedOperationException();
    }

    public final Point[] getWritableTileIndices()
    {
        throw new UnsupportedOperationException();
    }

    public final int hashCode()
    {
        throw new UnsupportedOperationException();
    }

    public final boolean hasTileWriters()
    {
        throw new UnsupportedOperationException();
    }

    public final boolean isAlphaPremultiplied()
    {
        throw new UnsupportedOperationException();
    }

    public final boolean isTileWritable(int tileX, int tileY)
    {
        throw new UnsupportedOperationException();
    }

    public final void releaseWritableTile(int tileX, int tileY)
    {
        throw new UnsupportedOperationException();
    }

    public final void removeTileObserver(TileObserver observer)
    {
        throw new UnsupportedOperationException();
    }

    public final void setData(Raster raster)
    {
        throw new UnsupportedOperationException();
    }

    public final void setRGB(int startX, int startY, int w, int h, int[] rgbArray, int offset, int scansize)
    {
        throw new UnsupportedOperationException();
    }

    public final void setRGB(int x, int y, int rgb)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Delegates to the wrapped image and prints "null" if none is held.
     */
    public final String toString()
    {
        return image == null ? "null" : image.toString();
    }

    /**
     * Only prints a warning on standard error when holders never flushed; it does not pass the
     * image to ImageUtils.flush itself.
     */
    protected final void finalize()
    {
        if (refCount > 0)
            System.err.println("Warning: finalizing a RefCountedImage with nbrefs>0");
    }

    /**
     * The wrapped image, whose raster the superclass shares; it goes to ImageUtils.flush when
     * refCount reaches zero.
     */
    private BufferedImage image;
    /**
     * Number of holders: 1 after construction, plus one per retain, minus one per flush; flush
     * throws once it goes below zero.
     */
    private int refCount;
}
