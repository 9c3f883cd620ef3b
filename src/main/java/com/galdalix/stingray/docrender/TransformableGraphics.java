/*
 * Declares reading and replacing the current transform and clip shape of a drawing target.
 */
package com.galdalix.stingray.docrender;

import java.awt.Shape;
import java.awt.geom.AffineTransform;

public interface TransformableGraphics
{
    AffineTransform getTransform();

    void setTransform(AffineTransform transform);

    Shape getClip();

    void setClip(Shape clip);
}
