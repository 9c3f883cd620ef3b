/*
 * Copies an AWT Image into a new BufferedImage of the requested type, first waiting on a
 * MediaTracker until it loads when a component is given.
 */
package com.galdalix.awt.image;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;

public class ImageLoader {

  /**
   * Uses ARGB so any transparency in the source survives the copy.
   */
  public static BufferedImage toBufferedImage(final Image image,
      final Component component) {
    return toBufferedImage(image, BufferedImage.TYPE_INT_ARGB, component);
  }

  public static BufferedImage toBufferedImage(final Image image,
      final int imageType, final Component component) {
    if (component != null) {
      // Poll component, to load image.
      final MediaTracker mediaTracker = new MediaTracker(component);

      // The same tracker id must be passed to waitForID below.
      mediaTracker.addImage(image, NOT_USED);

      try {
        mediaTracker.waitForID(NOT_USED);
      } catch (final InterruptedException e) {
        // Keep the interrupt status for the caller.
        Thread.currentThread().interrupt();
      }
    }

    // Without the wait, an image not yet loaded reports -1 sizes and the constructor throws.
    final BufferedImage bimage = new BufferedImage(image
        .getWidth(null), image.getHeight(null), imageType);

    final Graphics graphics = bimage.getGraphics();
    try {
      graphics.drawImage(image, 0, 0, null);
    } finally {
      // Releases the graphics even if drawing fails.
      graphics.dispose();
    }

    return bimage;
  }

  private static final int NOT_USED = 0;

}
