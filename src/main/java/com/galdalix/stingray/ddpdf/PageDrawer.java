package com.galdalix.stingray.ddpdf;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javolution.context.LocalContext;

/**
 * Draws a page sequence onto a Graphics2D. drawContext holds the Boolean that turns native
 * rendering on for the current LocalContext.
 */
public interface PageDrawer {
  LocalContext.Reference drawContext = new LocalContext.Reference();

  void draw(Graphics2D output, PageSequence doc, Dimension clip, AffineTransform transform, float zoom);
}
