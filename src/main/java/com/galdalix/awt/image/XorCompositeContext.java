/*
 * General XOR composite. For each pixel in the area shared by the three rasters, it turns the
 * source and destination elements into default ARGB ints through their color models and XORs them
 * with the color. The result is written back through the destination model, so any pair of models
 * works, at the cost of per-pixel calls.
 */
package com.galdalix.awt.image;

import java.awt.Color;
import java.awt.CompositeContext;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

class XorCompositeContext implements CompositeContext {

  public XorCompositeContext(final ColorModel srcColorModel,
      final ColorModel dstColorModel, final Color color) {
    this.srcModel = srcColorModel;
    this.dstModel = dstColorModel;
    this.color = color;
  }

  @Override
  public void compose(final Raster src, final Raster dstIn,
      final WritableRaster dstOut) {
    final Rectangle srcRect = src.getBounds();
    final Rectangle dstInRect = dstIn.getBounds();
    final Rectangle dstOutRect = dstOut.getBounds();

    final int rgb = color.getRGB();

    final int width = Math.min(Math.min(srcRect.width, dstOutRect.width),
        dstInRect.width);
    final int height = Math.min(Math.min(srcRect.height, dstOutRect.height),
        dstInRect.height);

    // Null on the first call lets getDataElements allocate a holder; later calls refill that same
    // object.
    Object srcRgbElements = null;
    Object dstInRgbElements = null;
    Object dstOutElements = null;

    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        srcRgbElements = src.getDataElements(x + srcRect.x, y + srcRect.y,
            srcRgbElements);
        dstInRgbElements = dstIn.getDataElements(x + dstInRect.x, y
            + dstInRect.y, dstInRgbElements);

        // Alpha is XORed too: two opaque pixels and an opaque color give 0xFF ^ 0xFF ^ 0xFF =
        // 0xFF, an opaque result.
        final int elementRgb = srcModel.getRGB(srcRgbElements) ^ rgb
            ^ dstModel.getRGB(dstInRgbElements);

        dstOut.setDataElements(x + dstOutRect.x, y + dstOutRect.y,
            dstModel.getDataElements(elementRgb, dstOutElements));
      }
    }
  }

  /**
   * Nothing to release: this context holds no resources.
   */
  @Override
  public void dispose() {
  }

  ColorModel srcModel;
  ColorModel dstModel;
  Color color;

}
