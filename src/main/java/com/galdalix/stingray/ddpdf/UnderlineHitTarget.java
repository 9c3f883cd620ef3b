package com.galdalix.stingray.ddpdf;

import com.galdalix.stingray.styledtext.SegmentContainer;
import com.galdalix.stingray.styledtext.TextChunk;

import java.awt.Rectangle;
import java.awt.geom.Line2D;

/**
 * A detected line as a SegmentContainer, used to tell whether a text segment lies on that line.
 */
class UnderlineHitTarget implements SegmentContainer
{
    private StrokedLine underline;
    private Rectangle hitBox;
    final PdfTextExtractor owner;

    @Override
    public final Rectangle getBounds()
    {
        return hitBox;
    }

    @Override
    public final void addSegment(TextChunk seg)
    {
        seg.setRotation(1);
    }

    /**
     * When a text segment overlaps the line and their vertical distance is within the tolerance, OverlapCheck decides.
     */
    @Override
    public final boolean containsSegment(TextChunk seg)
    {
        OverlapCheck check = new OverlapCheck(owner, seg, this);
        float gap = underline.deviceLine.y1 - (float) check.chunk.getPosition().getY();
        // A hit needs a non-empty overlap and a gap from the baseline to the line between -1 and
        // the check's tolerance, inclusive, before isCovered is consulted.
        boolean hit = !check.overlap.isEmpty() && !(gap < -1F) && !(gap > check.tolerance) && check.isCovered();
        return hit;
    }

    @Override
    public final void clear()
    {
        underline.draw();
    }

    @Override
    public final String toString()
    {
        return underline.toString();
    }

    /* hitBox is a rectangle 1 unit high, 5 units above the line. */
    UnderlineHitTarget(PdfTextExtractor owner, StrokedLine underline)
    {
        this.owner = owner;
        this.underline = underline;
        Line2D dl = underline.deviceLine;
        // Coordinates are truncated to int. A line from (10, 50) to (110, 50) gives a box at (11,
        // 45) with width 99 and height 1.
        hitBox = new Rectangle((int)dl.getX1() + 1, (int)(dl.getY1() - 5D), Math.max((int)(dl.getX2() - dl.getX1()) - 1, 1), 1);
    }
}
