/*
 * Declares drawing of strings at float positions, of shapes either outlined or filled, and of
 * transformed images with a fill color; image drawing returns a boolean.
 */
package com.galdalix.stingray.docrender;

import java.awt.Color;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

public interface ImagePainter {
    void drawString(String s, float x, float y);

    boolean drawImage(Image img, AffineTransform transform, Color fill);

    void drawShape(Shape shape, boolean fill);
}
