/*
 * Adds editable 2D bounds, begin and end calls, and access to a RenderTarget on top of
 * transformable graphics.
 */
package com.galdalix.stingray.docrender;

import java.awt.geom.Rectangle2D;

public interface PageCanvas extends TransformableGraphics
{
    Rectangle2D getBounds2D();

    void setBounds2D(Rectangle2D rect);

    void beginCanvas();

    void endCanvas();

    RenderTarget getRenderTarget();
}
