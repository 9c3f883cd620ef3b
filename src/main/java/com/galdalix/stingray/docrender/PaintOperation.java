/*
 * Base for recorded drawing operations. The constructor takes the renderer's current transform as
 * a new AffineTransform copy, takes the clip through Util.copy and takes a copied color. paint
 * replays the element onto a given Graphics2D, while subclasses supply drawContent for the pixels
 * and emit for exporter output.
 */
package com.galdalix.stingray.docrender;

import com.galdalix.awt.util.Util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.IOException;

abstract class PaintOperation implements Drawable {

    PaintOperation(PageRenderer pagerenderer, Rectangle rectangle, AffineTransform affinetransform, Color color, int order) {
        renderer = pagerenderer;
        bounds = rectangle;
        // A null transform from the graphics becomes the identity.
        baseTransform = pagerenderer.graphics.getTransform() != null ? new AffineTransform(pagerenderer.graphics.getTransform()) : new AffineTransform();
        localTransform = affinetransform != null ? new AffineTransform(affinetransform) : new AffineTransform();
        // Concatenating local onto base means points are mapped by the local transform first, then
        // by the base transform.
        combinedTransform = new AffineTransform(baseTransform);
        combinedTransform.concatenate(localTransform);
        this.color = color != null ? pagerenderer.copyColor(color) : null;
        clip = Util.copy(pagerenderer.graphics.getClip());
        this.order = order;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public Rectangle getBounds() {
        return bounds;
    }

    @Override
    public final void paint(Graphics2D graphics2d) {
        try {
            GraphicsAdapter graphicsadapter = new GraphicsAdapter(graphics2d);
            // fixedId holds this element's order while it is drawn and goes back to -1 in the
            // finally block, even if drawContent throws.
            renderer.fixedId = getOrder();
            TransformSource transformsource = PageRenderer.captureState(graphicsadapter);
            // RenderGraphics gets the saved transform outright; other graphics have it appended to
            // their current transform.
            if (graphics2d instanceof RenderGraphics) {
                graphics2d.setTransform(baseTransform);
            } else {
                graphics2d.transform(baseTransform);
            }
            graphics2d.setClip(clip);
            drawContent(graphics2d);
            PageRenderer.restoreState(graphicsadapter, transformsource);
        }
        finally {
            renderer.fixedId = -1;
        }
    }

    public final TransformedBounds getCache() {
        // Built on the first call and then reused, so it reflects bounds, clip and transforms as
        // they were at that moment.
        if (cache == null) {
            cache = new TransformedBounds(renderer.exporter, bounds, PageRenderer.shapeBounds(clip), combinedTransform);
            return cache;
        } else {
            return cache;
        }
    }

    protected abstract void drawContent(Graphics2D graphics2d);

    public abstract void emit() throws IOException;

    Rectangle bounds;
    AffineTransform baseTransform;
    AffineTransform localTransform;
    AffineTransform combinedTransform;
    Color color;
    Shape clip;
    int order;
    private TransformedBounds cache;
    final PageRenderer renderer;
}
