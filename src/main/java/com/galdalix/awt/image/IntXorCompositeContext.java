/*
 * XOR composite for rasters whose pixels are single ints. Each destination element becomes itself
 * XOR the source element XOR the color's element, over the width and height shared by all three
 * rasters, one row at a time. ColorXorComposite picks it when supportsIntFastPath holds.
 */
package com.galdalix.awt.image;

import java.awt.Color;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

class IntXorCompositeContext extends XorCompositeContext {

  public IntXorCompositeContext(final ColorModel colorModel, final Color color) {
    // The source model also serves as the destination model, since the fast path needs matching
    // int transfer types.
    super(colorModel, colorModel, color);
  }

  @Override
  public void compose(final Raster src, final Raster dstIn,
      final WritableRaster dstOut) {
    final int srcMinX = src.getMinX();
    final int srcMinY = src.getMinY();
    final int dstInMinX = dstIn.getMinX();
    final int dstInMinY = dstIn.getMinY();
    final int dstOutMinX = dstOut.getMinX();
    final int dstOutMinY = dstOut.getMinY();

    final int width = Math.min(Math.min(src.getWidth(), dstIn.getWidth()),
        dstOut.getWidth());
    final int height = Math.min(Math.min(src.getHeight(), dstIn.getHeight()),
        dstOut.getHeight());

    // An empty overlap leaves nothing to compose, and nothing is written.
    if (width < 1 || height < 1) {
      return;
    }

    final int[] srcPixels = new int[width];
    final int[] dstPixels = new int[width];

    // srcPixels is used as scratch to turn the color into one source element, because each row
    // refills it.
    srcModel.getDataElements(color.getRGB(), srcPixels);
    final int rgbPixel = srcPixels[0];

    for (int row = 0; row < height; row++) {
      src.getDataElements(srcMinX, row + srcMinY, width, 1, srcPixels);
      dstIn.getDataElements(dstInMinX, row + dstInMinY, width, 1, dstPixels);

      for (int i = 0; i < width; i++) { // No alpha test
        // Works on raw elements, alpha bits included: dst 0xFF000000, src 0xFF00FF00 and color
        // element 0xFF0000FF give 0xFF00FFFF.
        dstPixels[i] ^= srcPixels[i] ^ rgbPixel;
      }
      dstOut.setDataElements(dstOutMinX, row + dstOutMinY, width, 1, dstPixels);
    }

  }

  public static boolean supportsIntFastPath(
      final ColorModel srcColorModel, final ColorModel dstColorModel,
      final RenderingHints hints) {
    // Only transfer types are compared; the hints do not affect the choice.
    final int transferType = srcColorModel.getTransferType();
    if (transferType != dstColorModel.getTransferType()) {
      return false;
    }
    if (transferType != DataBuffer.TYPE_INT) {
      return false;
    }
    return true;
  }

}
