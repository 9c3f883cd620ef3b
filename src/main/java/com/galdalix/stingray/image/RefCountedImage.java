/*
 * Wraps an SWT image in a reference count that starts at one, rises with retain() and falls with
 * dispose(), and frees the native image when the count reaches zero. A scaled or resized copy
 * takes a reference on the image it came from when it is made and drops it when it is freed, so a
 * source outlives its copies. A copy made at a quality other than 1 can later be rebuilt from its
 * source at quality 1, and the new pixels are swapped in under the object's lock.
 */
package com.galdalix.stingray.image;

import com.galdalix.nativeimage.ImageUtil;
import com.galdalix.nativeimage.NativeImage;
import com.galdalix.swingapp.imaging.ImageHandle;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Reference counted SWT image. Scaled copies keep a reference to the image they were made from.
 */
public class RefCountedImage implements ImageHandle {
    public RefCountedImage(Image image) {
        this.image = image;
    }

    /**
     * Returns the number of bytes held by the pixel and alpha data.
     */
    @Override
    public final int getSize() {
        // Counts the pixel bytes plus any alpha bytes, so 40000 data bytes and 10000 alpha bytes
        // give 50000, and a freed image counts as zero.
        int size = 0;
        if (image == null) {
            return size;
        }
        ImageData handle = image.getImageData();
        return size + handle.data.length + (handle.alphaData == null ? 0 : handle.alphaData.length);
    }

    @Override
    public final synchronized void retain() {
        refCount++;
    }

    /**
     * Drops one reference and frees the image once no reference is left.
     */
    @Override
    public final synchronized boolean dispose() {
        if (--refCount == 0) {
            disposeImage();
            return true;
        }

        // A copy that is still referenced while its source has no references left breaks the rule
        // that sources outlive their copies, and this is reported as an error.
        if (parent != null && parent.refCount == 0)
            throw new RuntimeException("Huh?");

        return false;
    }

    @Override
    public final synchronized int getInterpolation() {
        return quality;
    }

    @Override
    public final synchronized boolean isDisposed() {
        return image == null;
    }

    @Override
    public final synchronized Dimension getDimension() {
        Rectangle handle = image.getBounds();
        return new Dimension(handle.width, handle.height);
    }

    @Override
    public final synchronized boolean isInUse() {
        return refCount > 0 && !disposed;
    }

    @Override
    public final void save(String filename) {
        NativeImage.encodePNG(filename, image.getImageData());
    }

    @Override
    public final ImageHandle createScaled(float scale, int quality) {
        Image image = ImageUtil.scale(this.image, scale);
        RefCountedImage newImage = new RefCountedImage(image);
        newImage.parent = this;
        newImage.scale = scale;
        newImage.quality = quality;
        // The copy's reference on this image is released in disposeImage() when the copy is freed.
        retain();
        return newImage;
    }

    @Override
    public final ImageHandle createResized(int w, int h, int quality) {
        Image image = ImageUtil.scale(this.image, w, h);
        RefCountedImage newImage = new RefCountedImage(image);
        newImage.parent = this;
        newImage.width = w;
        newImage.height = h;
        newImage.quality = quality;
        retain();
        return newImage;
    }

    @Override
    public final void draw(Graphics2D g2d, int x, int y) {
        Image handle = image;
        g2d.drawRenderedImage(ImageUtil.toAWTImageFast(handle.getImageData()), AffineTransform.getTranslateInstance(x, y));
    }

    /**
     * Scales the parent image again at full quality and replaces this image with the result.
     */
    @Override
    public final void rebuild() {
        RefCountedImage source;
        synchronized (this) {
            // Quality 1 marks an image that is already at full quality, and an image with no
            // source cannot be rebuilt.
            if (quality == 1)
                return;
            if (parent == null)
                return;
            source = parent;
            // The source is retained while the lock is held, so it stays alive during the slow
            // scaling done outside the lock; the finally block releases it.
            source.retain();
        }

        try {
            Image rebuiltImage = null;
            // A width of -1 means the copy came from createScaled(), so the stored factor is
            // reused; otherwise the stored width and height are used.
            if (width == -1) {
                rebuiltImage = ImageUtil.scale(source.image, scale);
            } else {
                rebuiltImage = ImageUtil.scale(source.image, width, height);
            }

            synchronized (this) {
                // If this image was freed while the scaling ran, the new image is discarded
                // instead of installed.
                if (image == null) {
                    rebuiltImage.dispose();
                    return;
                }
                image.dispose();
                image = rebuiltImage;
                quality = 1;
            }
        } finally {
            source.dispose();
        }
    }

    private Image image;
    private boolean disposed;
    private int refCount = 1;
    private RefCountedImage parent;
    private float scale;
    private int width = -1;
    private int height = -1;
    private int quality = 1;

    private void disposeImage() {
        // These checks make a second call do nothing, so the source's reference is dropped only
        // once.
        if (image != null) {
            if (!disposed) {
                image.dispose();
                disposed = true;
                if (parent != null)
                    parent.dispose();
            }
            image = null;
            parent = null;
        }
    }
}
