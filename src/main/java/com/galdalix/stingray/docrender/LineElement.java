/*
 * Renders a line shape by reducing it to its bounding rectangle, transformed by the combined
 * transform and clipped against the transformed clip bounds, then converted to device corners for
 * the exporter's fillRect.
 */
package com.galdalix.stingray.docrender;

import java.awt.Rectangle;
import java.awt.geom.Line2D;

class LineElement extends ShapeElement {

    @Override
    public final void emit() {
        Line2D line2d = (Line2D) super.shape;
        Rectangle rectangle = PageRenderer.clipRect(PageRenderer.transformRect(PageRenderer.shapeBounds(line2d), super.combinedTransform), PageRenderer.transformRect(PageRenderer.shapeBounds(super.clip), super.combinedTransform));
        // A bounds extent of exactly 1 is treated as zero, so for a horizontal line whose bounds
        // have height 1, y2 is computed from rectangle.y alone and equals y1.
        if (rectangle.height == 1)
            rectangle.height = 0;
        if (rectangle.width == 1)
            rectangle.width = 0;
        int x1 = lineRenderer.toDevice(rectangle.x);
        int y1 = lineRenderer.toDevice(rectangle.y);
        int x2 = lineRenderer.toDevice(rectangle.x + rectangle.width);
        int y2 = lineRenderer.toDevice(rectangle.y + rectangle.height);
        // Keep the direction of the original line.
        if (line2d.getX1() > line2d.getX2()) {
            int tmp = x1;
            x1 = x2;
            x2 = tmp;
        }
        if (line2d.getY1() > line2d.getY2()) {
            int tmp = y1;
            y1 = y2;
            y2 = tmp;
        }
        // Each emit takes a fresh value from nextCounter and passes the possibly swapped corners
        // with the draw colour.
        lineRenderer.exporter.fillRect(lineRenderer.nextCounter(), x1, y1, x2, y2, super.drawColor);
    }

    LineElement(PageRenderer pagerenderer, Line2D line2d, int order) {
        super(pagerenderer, line2d, false, order);
        lineRenderer = pagerenderer;
    }

    final PageRenderer lineRenderer;
}
