/*
 * Offscreen page target: createSurface makes a white RGB image and its Graphics2D, drawing goes
 * through getGraphics2D or a context wrapping that Graphics2D, and getImage returns the pixels
 * until dispose clears both fields.
 */
package com.galdalix.stingray.ddpdf;

import de.intarsys.cwt.awt.environment.CwtAwtGraphicsContext;
import de.intarsys.cwt.environment.IGraphicsContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * RenderSurface backed by a white RGB BufferedImage.
 */
public class BufferedSurface implements RenderSurface {
  private BufferedImage image;
  private Graphics2D graphics;

  public final BufferedImage getImage() {
    return image;
  }

  @Override
  public final IGraphicsContext getContext() {
    return new CwtAwtGraphicsContext(graphics);
  }

  @Override
  public final void createSurface(int width, int height) {
    // A new TYPE_INT_RGB image starts all black, so the fill below gives the white page
    // background; width and height must both be positive.
    image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    graphics = image.createGraphics();
    graphics.setColor(Color.WHITE);
    graphics.fillRect(0, 0, width, height);
  }

  @Override
  public final Graphics2D getGraphics2D() {
    return graphics;
  }

  /**
   * Ends drawing; the image stays available.
   */
  @Override
  public final void saveState() {
    if (graphics != null) {
      graphics.dispose();
    }
  }

  @Override
  public final void dispose() {
    if (graphics != null) {
      graphics.dispose();
    }
    graphics = null;
    image = null;
  }
}
