package com.galdalix.swingapp.widget;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * An item of a LightweightList, which paints it into its cell.
 */
public interface ItemRenderer {

    /** Unscaled size of the item; the list scales it to its content width. */
    public Dimension getPreferredSize();

    /** Tool tip text. */
    public String getText();

    public void drawCell(Graphics2D g, Rectangle bounds, float zoom, boolean selected);

    /** Drops whatever the item cached for painting. */
    public void reset();
}
