/*
 * Adapts a Graphics2D to TransformableGraphics by forwarding each clip and transform read or write
 * straight to the wrapped object, so any change made through the adapter appears on that
 * Graphics2D.
 */
package com.galdalix.stingray.docrender;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

public class GraphicsAdapter implements TransformableGraphics
{
    /**
     * Keeps the given Graphics2D as is; a null argument fails only on the first forwarded call.
     */
    public GraphicsAdapter(Graphics2D g)
    {
        this.graphics = g;
    }

    public final Shape getClip()
    {
        return graphics.getClip();
    }

    public final AffineTransform getTransform()
    {
        return graphics.getTransform();
    }

    public final void setClip(Shape s)
    {
        graphics.setClip(s);
    }

    public final void setTransform(AffineTransform t)
    {
        graphics.setTransform(t);
    }

    //
    // implementation
    //

    private Graphics2D graphics;
}
