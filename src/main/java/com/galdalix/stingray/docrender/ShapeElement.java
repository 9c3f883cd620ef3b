/*
 * Base for recorded shapes that keeps a copy of the shape plus the stroke, color and paint current
 * on the renderer's graphics at construction. drawContent replays them, filling or stroking by the
 * flag, and restores the previous stroke and color. Subclasses decide how the shape is exported.
 */
package com.galdalix.stingray.docrender;

import com.galdalix.awt.util.Util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

abstract class ShapeElement extends PaintOperation {

    @Override
    final public int getType() {
        return 2;
    }

    @Override
    public final void dispose() {
        shape = null;
        stroke = null;
        drawColor = null;
        paint = null;
    }

    ShapeElement(PageRenderer pagerenderer, Shape sourceShape, boolean filled, int order) {
        // With no local transform, PaintOperation uses the identity, so the combined transform
        // equals the captured graphics transform; the background color becomes the operation's
        // color.
        super(pagerenderer, PageRenderer.shapeBounds(sourceShape), null, pagerenderer.graphics.getBackground(), order);
        shapeRenderer = pagerenderer;
        shape = Util.copy(sourceShape);
        stroke = pagerenderer.graphics.getStroke();
        this.filled = filled;
        drawColor = pagerenderer.copyColor(pagerenderer.graphics.getColor());
        paint = pagerenderer.graphics.getPaint();
    }

    @Override
    protected void drawContent(Graphics2D graphics2d) {
        Color previousColor = graphics2d.getColor();
        graphics2d.setColor(drawColor);
        graphics2d.setPaint(paint);
        Stroke previousStroke = graphics2d.getStroke();
        graphics2d.setStroke(stroke);
        // Rectangles are widened so they cover at least one device pixel in each direction.
        if (shape instanceof Rectangle2D) {
            AffineTransform affinetransform = shapeRenderer.graphics.getTransform();
            // The scale comes from the renderer's own graphics transform, not from the graphics
            // being painted. E.g. at scale 2, a width of 0.3 covers 0.6 pixels, so it becomes 0.5
            // and covers exactly one.
            double scaleX = Math.sqrt(affinetransform.getScaleX() * affinetransform.getScaleX() + affinetransform.getShearX() * affinetransform.getShearX());
            double scaleY = Math.sqrt(affinetransform.getScaleY() * affinetransform.getScaleY() + affinetransform.getShearY() * affinetransform.getShearY());
            Rectangle2D rectangle2d = (Rectangle2D) shape;
            double width = rectangle2d.getWidth();
            double height = rectangle2d.getHeight();
            if (width * scaleX < 1.0D)
                width = 1.0D / scaleX;
            if (height * scaleY < 1.0D)
                height = 1.0D / scaleY;
            // setRect resizes the stored rectangle itself, so the widened size stays for later
            // paints and for emit.
            rectangle2d.setRect(rectangle2d.getX(), rectangle2d.getY(), width, height);
        }
        if (filled)
            graphics2d.fill(shape);
        else
            graphics2d.draw(shape);
        graphics2d.setStroke(previousStroke);
        graphics2d.setColor(previousColor);
    }

    Shape shape;

    Stroke stroke;

    boolean filled;

    Color drawColor;

    Paint paint;

    final PageRenderer shapeRenderer;
}
