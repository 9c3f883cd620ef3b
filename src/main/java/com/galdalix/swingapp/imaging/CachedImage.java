/*
 * Wraps a BufferedImage in a reference count that starts at one. Holders call retain to share the
 * image and dispose to give up a share, and when the count reaches zero the pixels are flushed.
 * Scaled or resized copies keep a link to the image they came from and add a reference to it.
 * Releasing a copy gives that reference back, so a source stays alive while copies hold it. A copy
 * built with a lower interpolation can later be rebuilt from its source at the best interpolation,
 * outside the lock.
 */
package com.galdalix.swingapp.imaging;

import com.galdalix.awt.image.ImageUtils;
import com.galdalix.swingapp.app.NativeServices;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * BufferedImage which is ref-counted, and flushes the associated pixels
 * when its last reference is released.
 */
public class CachedImage implements ImageHandle {
   /**
    * Pixel data, flushed on disposal.
    */
   private BufferedImage image;
   /**
    * Set once the pixels are flushed, so releasePixels flushes and releases the parent at most
    * once.
    */
   private boolean disposed;

   public CachedImage(BufferedImage image_) {
      image = image_;
   }

   @Override
   public final int getSize() {
      // A released image reports size zero.
      if (image == null) {
         return 0;
      }
      int dataBytes = 0;

      if (image.getAlphaRaster() != null) {
         dataBytes += image.getAlphaRaster().getDataBuffer().getSize();
      }

      // Adds the element count of the main raster's buffer to any alpha buffer count, so a buffer
      // of 10,000 elements gives 40,000 after the multiply below.
      dataBytes += image.getData().getDataBuffer().getSize();

      // counts four bytes per data element.
      int intSize = Integer.SIZE / 8;

      dataBytes *= intSize;
      return dataBytes;
   }

   /**
    * Adds a reference.
    */
   @Override
   public final synchronized void retain() {
      refCount++;
   }

   @Override
   public final synchronized boolean dispose() {
      // The count starts at one from construction, so a single dispose with no retain releases the
      // image and returns true.
      --refCount;

      if (refCount == 0) {
         releasePixels();
         return true;
      } else {
         if (parent != null && parent.refCount == 0) {
            // the parent must outlive the images derived from it.
            throw new RuntimeException("Huh?");
         }
      }
      return false;
   }

   /**
    * Flushes the pixels and drops the reference held on the parent.
    */
   private void releasePixels() {
      if (image != null) {
         if (!disposed) {
            ImageUtils.flush(image, true);
            disposed = true;
            // Gives back the reference that createScaled or createResized took on the source,
            // which may in turn release the source.
            if (parent != null) {
               parent.dispose();
            }
         }

         // isDisposed checks for a null image, and rebuild returns early on a null parent, so
         // neither reads released pixels afterwards.
         image = null;
         parent = null;
      }
   }

   @Override
   public final synchronized int getInterpolation() {
      return interpolation;
   }

   @Override
   public final synchronized boolean isDisposed() {
      return image == null;
   }

   @Override
   public final synchronized Dimension getDimension() {
      return new Dimension(image.getWidth(), image.getHeight());
   }

   @Override
   public final synchronized boolean isInUse() {
      // True while references remain and the pixels have not been flushed.
      return refCount > 0 && !disposed;
   }

   @Override
   public final void save(String targetPath) {
      NativeServices.instance.saveImageToPath(targetPath, image);
   }

   @Override
   public final ImageHandle createScaled(float scale, int interpolation_) {
      CachedImage scaledImage = new CachedImage(NativeServices.instance.compressImage(image, scale, interpolation_));
      // The copy holds a reference on this source until the copy's own count reaches zero. Only
      // scale is stored and width stays -1, so rebuild repeats a scale rather than a resize.
      scaledImage.parent = this;
      scaledImage.scale = scale;
      scaledImage.interpolation = interpolation_;
      this.retain();

      return scaledImage;
   }

   @Override
   public final ImageHandle createResized(int width_, int height_, int interpolation_) {
      CachedImage resized = new CachedImage(NativeServices.instance.scaleImage(image, width_, height_, interpolation_));
      // Storing the target size makes width differ from -1, so rebuild repeats this resize.
      resized.parent = this;
      resized.width = width_;
      resized.height = height_;
      resized.interpolation = interpolation_;
      this.retain();

      return resized;
   }

   @Override
   public final void draw(Graphics2D g, int delta, int i) {
      g.drawRenderedImage(image, AffineTransform.getTranslateInstance(delta, i));
   }

   @Override
   public final void rebuild() {
      BufferedImage restored = null;
      BufferedImage source;
      synchronized (this) {
         // Images already at best interpolation, and images with no source, have nothing to
         // rebuild. Only the source pointer is read under the lock.
         if (interpolation == ImageHandle.INTERPOLATION_BEST) {
            return;
         }
         if (parent == null) {
            return;
         }
         source = parent.image;
      }
      // The resampling runs outside the lock. A width of -1 marks an image made by createScaled,
      // and any other value one made by createResized.
      if (width == -1) {
         restored = NativeServices.instance.compressImage(source, scale, ImageHandle.INTERPOLATION_BEST);
      } else {
         restored = NativeServices.instance.scaleImage(source, width, height, ImageHandle.INTERPOLATION_BEST);
      }

      // Swap dst
      synchronized (this) {
         // If the image was released while resampling ran, the new pixels are flushed instead of
         // installed.
         if (disposed) {
            ImageUtils.flush(restored, true);
            return;
         }
         // Flushes the lower quality pixels before swapping in the rebuilt ones and marking the
         // image best quality, so a later rebuild returns at once.
         ImageUtils.flush(image, true);
         image = restored;
         interpolation = ImageHandle.INTERPOLATION_BEST;
      }
   }
   /**
    * One reference belongs to whoever constructed the image.
    */
   private int refCount = 1;
   /**
    * Source this image was derived from; null for images made directly from pixels.
    */
   private CachedImage parent;
   private float scale;
   // By default the scale factor is used to scale the image.
   private int width = -1;
   private int height = -1;
   private int interpolation = ImageHandle.INTERPOLATION_BEST;
}
