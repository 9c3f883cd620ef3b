package com.galdalix.stingray.ddpdf;

import de.intarsys.cwt.environment.IGraphicsContext;

import java.awt.Graphics2D;

/**
 * Target of renderPage: createSurface makes the drawing area, which is drawn on through
 * getGraphics2D or, when that is null, through getContext.
 */
public interface RenderSurface {
  IGraphicsContext getContext();

  void createSurface(int width, int height);

  Graphics2D getGraphics2D();

  void saveState();

  void dispose();
}
