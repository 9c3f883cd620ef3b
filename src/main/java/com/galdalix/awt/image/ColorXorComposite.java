/*
 * Composite that XORs each drawn pixel with a fixed color and the destination pixel.
 */
package com.galdalix.awt.image;

import java.awt.Color;
import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

public class ColorXorComposite implements Composite {

  public ColorXorComposite(final Color color) {
    this.color = color;
  }

  @Override
  public CompositeContext createContext(final ColorModel srcColorModel,
      final ColorModel dstColorModel, final RenderingHints hints) {
    // Uses the row-wise int path when both color models transfer ints; otherwise it falls back to
    // the per-pixel path that converts through RGB.
    if (IntXorCompositeContext.supportsIntFastPath(srcColorModel, dstColorModel,
        hints)) {
      return new IntXorCompositeContext(srcColorModel, this.color);
    } else {
      return new XorCompositeContext(srcColorModel, dstColorModel, this.color);
    }
  }

  protected Color color;

}
