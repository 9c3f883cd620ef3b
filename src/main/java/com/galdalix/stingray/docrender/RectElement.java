/*
 * Renders a rectangle shape: it is transformed by the combined transform, converted to an integer
 * Rectangle, clipped against the transformed clip bounds, turned into device corners and sent to
 * the exporter's fillRectOpt with the draw colour and filled flag.
 */
package com.galdalix.stingray.docrender;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

class RectElement extends ShapeElement {

    @Override
    public final void emit() {
        Rectangle rectangle = PageRenderer.clipRect(PageRenderer.toRectangle(PageRenderer.transformRect2D((Rectangle2D) super.shape, super.combinedTransform)), PageRenderer.transformRect(PageRenderer.shapeBounds(super.clip), super.combinedTransform));
        int x1 = rectRenderer.toDevice(rectangle.x);
        int y1 = rectRenderer.toDevice(rectangle.y);
        int x2 = rectRenderer.toDevice(rectangle.x + rectangle.width);
        int y2 = rectRenderer.toDevice(rectangle.y + rectangle.height);
        rectRenderer.exporter.fillRectOpt(rectRenderer.nextCounter(), x1, y1, x2, y2, super.drawColor, super.filled);
    }

    /**
     * Unlike LineElement, the caller's filled flag is passed through.
     */
    RectElement(PageRenderer pagerenderer, Rectangle2D rectangle2d, boolean filled, int order) {
        super(pagerenderer, rectangle2d, filled, order);
        rectRenderer = pagerenderer;
    }

    final PageRenderer rectRenderer;
}
