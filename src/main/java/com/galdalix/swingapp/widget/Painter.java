package com.galdalix.swingapp.widget;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Paints the background of every LightweightList cell.
 */
public interface Painter {

    public void paint(Graphics2D g, Rectangle bounds);
}
