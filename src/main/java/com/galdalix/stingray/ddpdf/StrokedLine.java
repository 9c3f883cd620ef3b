/*
 * Records one line from a page's vector content in two forms, its coordinates as given and the
 * same line mapped through the graphics state's transform, together with its color, stroke and a
 * filled flag. draw() renders the line through the owner's drawing context after handing it the
 * captured state, while the EdgeSource methods return the two stored lines and wrap this line with
 * its owner as a hit target.
 */
package com.galdalix.stingray.ddpdf;

import com.galdalix.awt.util.GeomUtil;
import com.galdalix.awt.geom.IntLine;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.TransformSource;
import com.galdalix.stingray.styledtext.EdgeSource;
import com.galdalix.stingray.styledtext.SegmentContainer;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;

class StrokedLine implements EdgeSource {
    /**
     * Draws the line, or fills its bounding box when it is marked as filled.
     */
    public final void draw() {
        // Nothing is drawn when the conversion parameters ask for vector content to be omitted.
        if (owner.params.getVectorLocationType() == ConversionParams.OMIT)
            return;
        // The state captured at construction is passed to the owner before the stroke and color
        // are set.
        owner.setRenderState(layer);
        owner.context.setStroke(stroke);
        owner.context.setForegroundColor(color);
        IntLine line = sourceLine;
        if (!filled) {
            owner.context.draw(line);
        } else {
            // The rectangle starts at the smaller coordinates, so a line given in either direction
            // fills the same box. One pixel is added to the width and the height so that a
            // horizontal or vertical line still covers its own row or column.
            owner.context.fill(new Rectangle(PdfTextExtractor.toPixels(Math.min(line.getX1(), line.getX2())),
                    PdfTextExtractor.toPixels(Math.min(line.getY1(), line.getY2())),
                    PdfTextExtractor.toPixels(Math.abs(line.getX2() - line.getX1())) + 1,
                    PdfTextExtractor.toPixels(Math.abs(line.getY2() - line.getY1())) + 1));
        }
    }

    @Override
    public final IntLine getTopEdge() {
        return sourceLine;
    }

    @Override
    public final IntLine getBottomEdge() {
        return deviceLine;
    }

    @Override
    public final SegmentContainer getContainer() {
        return new UnderlineHitTarget(owner, this);
    }

    @Override
    public final String toString() {
        return deviceLine.toString();
    }

    StrokedLine(PdfTextExtractor owner, Line2D line, Color color, Stroke stroke, TransformSource state, boolean filled) {
        this.owner = owner;
        // The untransformed line is what draw() uses and what getTopEdge() returns, while the
        // transformed copy serves as the bottom edge and the text form.
        sourceLine = new IntLine(line);
        Line2D line2 = GeomUtil.transform(line, state.getTransform());
        deviceLine = new IntLine(line2);
        this.filled = filled;
        this.color = color;
        this.stroke = normalizeStroke(stroke);
        layer = state;
    }

    private Stroke normalizeStroke(Stroke stroke) {
        return stroke == null ? null : stroke;
    }

    private IntLine sourceLine;
    IntLine deviceLine;
    boolean filled;
    Stroke stroke;
    Color color;
    TransformSource layer;
    final PdfTextExtractor owner;
}
