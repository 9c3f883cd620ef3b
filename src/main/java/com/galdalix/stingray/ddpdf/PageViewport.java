package com.galdalix.stingray.ddpdf;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/**
 * Geometry of one PDF page as shown: bounds in PDF units, page rotation and text rotation in
 * degrees, and the transform from PDF user space to the shown page.
 */
public class PageViewport {
  public final Rectangle bounds;
  public final int rotation;
  public final int textRotation;
  public final AffineTransform transform;

  public PageViewport(Rectangle bounds, int rotation, int textRotation, AffineTransform transform) {
    this.bounds = bounds;
    this.rotation = rotation;
    this.textRotation = textRotation;
    this.transform = transform;
  }
}
