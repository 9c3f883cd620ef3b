package com.galdalix.swingapp.imaging;

import com.galdalix.items.CacheEntry;

import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Ref-counted image that can draw, save, and derive scaled or resized children. The constants
 * below are the values passed as type.
 */
public interface ImageHandle extends CacheEntry {
   /**
    * Interpolation modes; {@link #rebuild()} re-renders an image with INTERPOLATION_BEST.
    */
   public static final int INTERPOLATION_FAST = 0;
   public static final int INTERPOLATION_BEST = 1;

   void draw(Graphics2D g, int x, int y);

   boolean isInUse();

   int getInterpolation();

   Dimension getDimension();

   void save(String path);

   ImageHandle createScaled(float scale, int type);

   ImageHandle createResized(int w, int h, int type);

   /**
    * Re-renders this image from its parent with INTERPOLATION_BEST,
    * unless it already uses that mode.
    */
   void rebuild();
}
