/*
 * Sits between the PDF renderer and a real IGraphicsContext, forwarding most calls unchanged while
 * keeping its own copy of the stroke and font. Every draw and fill first goes through
 * simplifyShape, which reduces short straight paths to a Line2D or Rectangle2D. paintShape then
 * either records thin horizontal or vertical lines on the owning PdfTextExtractor as StrokedLine
 * objects, or passes the shape to the delegate, or drops it, depending on the owner's params.
 * saveState and restoreState keep a single snapshot of colours, clip, stroke, font and transform,
 * so calls must pair and cannot nest.
 */
package com.galdalix.stingray.ddpdf;

import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.TransformableGraphics;

import de.intarsys.cwt.common.IPaint;
import de.intarsys.cwt.common.ShapeWrapper;
import de.intarsys.cwt.environment.IGraphicsContext;
import de.intarsys.cwt.environment.IGraphicsEnvironment;
import de.intarsys.cwt.image.IImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wraps an IGraphicsContext: tracks the current stroke and font, saves and restores the graphics state,
 * and collects thin lines and thin rectangles as underline or table-rule candidates; the delegate draws the rest.
 */
class PdfGraphicsContext implements TransformableGraphics, IGraphicsContext
{
    /**
     * Mirrors the last non-null stroke given to setStroke; saveState, getStroke and paintShape
     * read it instead of asking the delegate.
     */
    private Stroke stroke;
    /**
     * Mirrors the last font given to setFont, so saveState can capture it.
     */
    private Font font;
    /**
     * One slot per state value, filled by saveState; with no stack, a second saveState overwrites
     * the first snapshot.
     */
    private Color savedBackground;
    private Color savedForeground;
    private Shape savedClip;
    private Stroke savedStroke;
    private Font savedFont;
    private AffineTransform savedTransform;
    private IGraphicsContext delegate;

    @Override
    public final void clip(Shape clip)
    {
        delegate.clip(clip);
    }

    @Override
    public final void dispose()
    {
        delegate.dispose();
    }

    @Override
    public final void draw(Shape s)
    {
        paintShape(simplifyShape(s), false);
    }

    @Override
    public final void drawImage(IImage image, float x, float y)
    {
        // With image location OMIT, images are dropped and the delegate never receives them.
        if(owner.params.getImageLocationType() == ConversionParams.OMIT)
            return;
        else
        {
            delegate.drawImage(image, x, y);
            return;
        }
    }

    @Override
    public final void drawString(String s, float x, float y)
    {
        delegate.drawString(s, x, y);
    }

    @Override
    public final void fill(Shape s)
    {
        paintShape(simplifyShape(s), true);
    }

    @Override
    public final Color getBackgroundColor()
    {
        return delegate.getBackgroundColor();
    }

    @Override
    public final Shape getClip()
    {
        return delegate.getClip();
    }

    public final Rectangle getClipBounds()
    {
        Shape clip = getClip();
        // A null clip yields null bounds rather than an exception.
        return clip == null ? null : clip.getBounds();
    }

    @Override
    public final Color getForegroundColor()
    {
        return delegate.getForegroundColor();
    }

    @Override
    public final IGraphicsEnvironment getGraphicsEnvironment()
    {
        return delegate.getGraphicsEnvironment();
    }

    @Override
    public final RenderingHints getRenderingHints()
    {
        return delegate.getRenderingHints();
    }

    @Override
    public final AffineTransform getTransform()
    {
        return delegate.getTransform();
    }

    @Override
    public final void rotate(float theta)
    {
        delegate.rotate(theta);
    }

    @Override
    public final void scale(float sx, float sy)
    {
        delegate.scale(sx, sy);
    }

    @Override
    public final void setBackgroundColor(Color c)
    {
        delegate.setBackgroundColor(c);
    }

    @Override
    public final void setBackgroundPaint(IPaint paint)
    {
        delegate.setBackgroundPaint(paint);
    }

    @Override
    public final void setClip(Shape clip)
    {
        delegate.setClip(clip);
    }

    @Override
    public final void setFont(Font aFont)
    {
        font = aFont;
        delegate.setFont(aFont);
    }

    @Override
    public final void setForegroundColor(Color foreground)
    {
        delegate.setForegroundColor(foreground);
    }

    @Override
    public final void setForegroundPaint(IPaint paint)
    {
        delegate.setForegroundPaint(paint);
    }

    @Override
    public final void setRenderingHint(java.awt.RenderingHints.Key key, Object value)
    {
        delegate.setRenderingHint(key, value);
    }

    @Override
    public final void setRenderingHints(Map hints)
    {
        delegate.setRenderingHints(hints);
    }

    @Override
    public final void setStroke(Stroke aStroke)
    {
        // A null stroke is ignored, so the previous stroke stays in force both here and in the
        // delegate.
        if(aStroke == null)
        {
            return;
        } else
        {
            stroke = aStroke;
            delegate.setStroke(aStroke);
            return;
        }
    }

    public final Stroke getStroke()
    {
        return stroke;
    }

    @Override
    public final void setTransform(AffineTransform t)
    {
        delegate.setTransform(t);
    }

    @Override
    public final void transform(AffineTransform t)
    {
        delegate.transform(t);
    }

    @Override
    public final void translate(float tx, float ty)
    {
        delegate.translate(tx, ty);
    }

    /**
     * Saves the current graphics state for restoreState() to restore.
     */
    public final void saveState()
    {
        // Without a prior saveState, restoreState clears the clip and sets an identity transform,
        // leaving colours, stroke and font alone.
        savedBackground = getBackgroundColor();
        savedForeground = getForegroundColor();
        savedClip = getClip();
        savedStroke = stroke;
        savedFont = font;
        savedTransform = getTransform();
    }

    /**
     * Restores the graphics state saved by saveState(); with no saved transform the identity transform is used.
     */
    public final void restoreState()
    {
        if(savedBackground != null)
            setBackgroundColor(savedBackground);
        if(savedForeground != null)
            setForegroundColor(savedForeground);
        // Restored unconditionally, so a null saved clip clears the clip.
        setClip(savedClip);
        if(savedStroke != null)
            setStroke(savedStroke);
        if(savedFont != null)
            setFont(savedFont);
        if(savedTransform != null)
            setTransform(savedTransform);
        else
            setTransform(savedTransform = new AffineTransform());
    }

    /**
     * Shared extraction state: drawImage and paintShape read its params, paintShape also reads
     * finished, context and renderVectors, and detected lines are added to its lines list.
     */
    final PdfTextExtractor owner;

    PdfGraphicsContext(PdfTextExtractor owner, IGraphicsContext delegate)
    {
        this.owner = owner;
        this.delegate = delegate;
    }

    /** Simplifies a general path to a Line2D or Rectangle2D, for underline detection */
    private Shape simplifyShape(Shape shape)
    {
        // Other shapes, such as Line2D or Rectangle2D, pass through unchanged.
        if(!(shape instanceof GeneralPath) && !(shape instanceof ShapeWrapper))
            return shape;
        float segment[] = new float[6];
        boolean ok = true;
        List points = new ArrayList();
        PathIterator iter = shape.getPathIterator(null);
        // At most six segments are read; a sixth segment fails every case below, so any path
        // longer than five segments is rejected.
        for(int index = 0; index < 6 && ok && !iter.isDone(); index++)
        {
            switch(iter.currentSegment(segment))
            {
            // Segment codes follow PathIterator; a move is allowed only as the first segment.
            case 0: // SEG_MOVETO
                if(index != 0)
                    ok = false;
                else
                    points.add(new Point2D.Float(segment[0], segment[1]));
                break;

            case 1: // SEG_LINETO
                // Line segments are accepted only as segments 1 to 3, giving at most four points.
                if(index == 0 || index > 3)
                    ok = false;
                else
                    points.add(new Point2D.Float(segment[0], segment[1]));
                break;

            case 4: // SEG_CLOSE
                // A close is accepted only as the fifth segment, after three line segments.
                if(index != 4)
                    ok = false;
                break;

            case 2: // SEG_QUADTO
            case 3: // SEG_CUBICTO
                ok = false;
                break;
            }
            iter.next();
        }

        // A rejected path is returned as it came in.
        if(ok)
            if(points.size() == 2)
            {
                Line2D line = new Line2D.Float((Point2D)points.get(0), (Point2D)points.get(1));
                shape = line;
            } else
            {
                // Other accepted paths have one, three or four points; their bounding box is found
                // here.
                float minX = Float.MAX_VALUE;
                float minY = Float.MAX_VALUE;
                float maxX = -Float.MAX_VALUE;
                float maxY = -Float.MAX_VALUE;
                for(int i = 0; i < points.size(); i++)
                {
                    Point2D.Float pt = (Point2D.Float)points.get(i);
                    if(minX > pt.x)
                        minX = pt.x;
                    if(minY > pt.y)
                        minY = pt.y;
                    if(maxX < pt.x)
                        maxX = pt.x;
                    if(maxY < pt.y)
                        maxY = pt.y;
                }

                // Every point must be a corner of the bounding box, or the original path is kept;
                // for a box from (0,0) to (10,10), a point at (5,0) fails.
                for(int i = 0; i < points.size(); i++)
                {
                    Point2D.Float pt = (Point2D.Float)points.get(i);
                    if(pt.x != minX && pt.x != maxX)
                        return shape;
                    if(pt.y != minY && pt.y != maxY)
                        return shape;
                }

                // Width and height pass through toPixels, gain 0.01 and are floored at 1.01, so
                // even a zero extent gives a 1.01 side.
                shape = new Rectangle2D.Float(minX, minY, Math.max(PdfTextExtractor.toPixels(maxX - minX) + 0.01F, 1.01F), Math.max(PdfTextExtractor.toPixels(maxY - minY) + 0.01F, 1.01F));
            }
        return shape;
    }

    /**
     * Intercepts every fill and draw; thin horizontal and vertical lines found are collected as StrokedLine (not drawn),
     * other shapes are drawn by the delegate as configured.
     */
    private void paintShape(Shape shape, boolean isFill)
    {
        if(shape == null)
            return;
        Line2D line;
        Rectangle2D rect;
        float strokeWidth;
        BasicStroke aStroke;
        line = null;
        rect = null;
        strokeWidth = 1.0F;
        // Only a BasicStroke exposes width and dash pattern; any other stroke counts as width 1
        // with no dash check.
        aStroke = (stroke instanceof BasicStroke) ? (BasicStroke)stroke : null;
        if(shape instanceof Line2D)
            line = (Line2D)shape;
        else
        if((shape instanceof Rectangle2D) && (isFill || aStroke == null || aStroke.getDashArray() == null))
        {
            rect = (Rectangle2D)shape;
            // Thinness is judged on device bounds after the current transform, while the line
            // itself is built in user space.
            Rectangle2D bounds = com.galdalix.awt.util.GeomUtil.transform(rect, getTransform());
            // Example: a rectangle 200 wide and 1.5 high in device space is thin and, being wider
            // than high, becomes a horizontal line along its top edge; one 1.5 wide and 200 high
            // becomes a vertical line along its left edge.
            if(bounds.getHeight() <= 2.0099999999999998D || bounds.getWidth() <= 2.0099999999999998D)
                if(rect.getWidth() < rect.getHeight())
                    line = new Line2D.Double(rect.getX(), rect.getY(), rect.getX(), rect.getY() + rect.getHeight());
                else
                    line = new Line2D.Double(rect.getX(), rect.getY(), rect.getX() + rect.getWidth(), rect.getY());
        }
        if(stroke instanceof BasicStroke)
            strokeWidth = ((BasicStroke)stroke).getLineWidth();
        // A line is collected only while the owner is neither finished nor producing vector
        // output, underline or table detection is on, the line is horizontal or vertical, and the
        // stroke is at most 2 wide.
        boolean underline = !owner.finished && !owner.isVectorOutput() && (owner.params.getUnderlineMode() == ConversionParams.DETECT_UNDERLINES || owner.params.getTableMode() == ConversionParams.DETECT_TABLES) && line != null && (com.galdalix.awt.util.GeomUtil.isHorizontal(line) || com.galdalix.awt.util.GeomUtil.isVertical(line)) && strokeWidth <= 2.0F;
        if(underline)
        {
            Shape clip = delegate.getClip();
            // A clip given as GeneralPath or Area cancels collection, so the shape falls to the
            // drawing branch below.
            if(clip != null && ((clip instanceof GeneralPath) || (clip instanceof Area)))
                underline = false;
        }
        if(underline)
        {
            // Collected lines are not drawn; their colour and stroke are read from owner.context,
            // not from this wrapper's fields.
            StrokedLine hit = new StrokedLine(owner, line, owner.context.getForegroundColor(), owner.context.getStroke(), owner.getRenderState(), isFill);
            owner.lines.add(hit);
        } else
        if(owner.renderVectors || owner.params.getVectorLocationType() != ConversionParams.OMIT)
        {
            if(isFill)
                delegate.fill(shape);
            else
                delegate.draw(shape);
        }
    }
    
}
