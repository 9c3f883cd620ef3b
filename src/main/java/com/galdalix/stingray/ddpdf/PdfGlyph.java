/*
 * Stores one run of extracted PDF text with its metrics, colour, font and three rectangles, and
 * exposes them through the Glyph interface. The run's width is kept as a leading part and a
 * trailing part. insertText appends one space and sets the trailing part, removeAt trims
 * characters from the end and setStyle trims them from the start, and each then resizes the paint
 * bounds through updateExtent. Font and colour objects are created on first request when the
 * constructor left them null. The end value set by setLevel is what GlyphOrderComparator sorts on.
 */
package com.galdalix.stingray.ddpdf;

import com.galdalix.stingray.styledtext.Glyph;
import com.galdalix.stingray.styledtext.TextChunk;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * {@link Glyph} implementation: holds a run of text's metrics, font, colour and bounds.
 */
class PdfGlyph implements Glyph
{
    /**
     * Built by getFont from fontName, fontStyle and fontSize only when null; the constructor can
     * preset it.
     */
    private transient Font awtFont;
    private String text;
    private Rectangle box;
    private Rectangle clipRect;
    private Rectangle extent;
    private CharSequence sourceText;
    private boolean visible;
    private byte encodedBytes[];
    private int glyphCode;
    /**
     * firstWidth and lastWidth are the leading and trailing parts of the run's width; getCharWidth
     * sums them, and updateExtent sizes the paint bounds from that sum.
     */
    private float firstWidth;
    private float lastWidth;
    private float height;
    private float ascent;
    private float descent;
    private float angle;
    private float x;
    private float y;
    private int rgb;
    /**
     * Like awtFont, built from rgb by getColor only when null.
     */
    private transient Color color;
    private int start;
    private int end;
    private Point2D origin;
    private int fontStyle;
    private int fontSize;
    private String fontName;
    private int flags;

    @Override
    public final int getStart()
    {
        return start;
    }

    @Override
    public final float getAscent()
    {
        return x;
    }

    @Override
    public final float getDescent()
    {
        return y;
    }

    @Override
    public final float getCharWidth()
    {
        // Equals firstWidth until insertText sets lastWidth; for example 6 plus a trailing space
        // of width 2.5 gives 8.5.
        return firstWidth + lastWidth;
    }

    @Override
    public final float getLeading()
    {
        return height;
    }

    @Override
    public final float getSpaceWidth()
    {
        return ascent;
    }

    @Override
    public final float getLineHeight()
    {
        return descent;
    }

    @Override
    public final float getBaseline()
    {
        return angle;
    }

    @Override
    public final int getIndex()
    {
        return glyphCode;
    }

    @Override
    public final boolean isValid()
    {
        return visible;
    }

    @Override
    public final Point2D getPosition()
    {
        return origin;
    }

    public final byte[] getEncodedBytes()
    {
        return encodedBytes;
    }

    @Override
    public final CharSequence getText()
    {
        return sourceText;
    }

    @Override
    public final Font getFont()
    {
        if(awtFont == null)
            awtFont = new Font(fontName, fontStyle, fontSize);
        return awtFont;
    }

    @Override
    public final CharSequence getSource()
    {
        return text;
    }

    @Override
    public final Color getColor()
    {
        if(color == null)
            color = new Color(rgb);
        return color;
    }

    @Override
    public final Rectangle getBounds()
    {
        // Returns the stored rectangle itself, not a copy, unlike getClipBounds and
        // getPaintBounds.
        return box;
    }

    /**
     * Returns the leading width for index 0 and the trailing width for an index above 0.
     */
    @Override
    public final float getAdvance(int index)
    {
        // Any index of 0 or below falls through to firstWidth.
        if(index > 0)
            return lastWidth;
        else
            return firstWidth;
    }

    @Override
    public final float getKerning(int index)
    {
        // Ignores index and returns the same value as getLeading.
        return height;
    }

    /**
     * Returns a copy of the clip bounds (null when there are none).
     */
    @Override
    public final Rectangle getClipBounds()
    {
        return clipRect == null ? clipRect : new Rectangle(clipRect);
    }

    /**
     * Returns a copy of the paint bounds (null when there are none).
     */
    @Override
    public final Rectangle getPaintBounds()
    {
        return extent == null ? extent : new Rectangle(extent);
    }

    @Override
    public final int getCharCount()
    {
        return flags;
    }

    @Override
    public final void setSpacing(int i)
    {
        // Bits accumulate: setSpacing(1) then setSpacing(4) leaves 5, which getCharCount returns,
        // and no method here clears them.
        flags |= i;
    }

    /**
     * Only appending one space at the end of the text is supported; anything else throws UnsupportedOperationException.
     */
    @Override
    public final void insertText(int at, CharSequence s, float w)
    {
        // Example: with text "ab", only at 2 with " " passes; the new width replaces lastWidth
        // rather than adding to it.
        boolean supported = at == text.length() && s.equals(" ");
        if (!supported)
            throw new UnsupportedOperationException();
        text += " ";
        lastWidth = w;
        // Needs paint bounds from the constructor, otherwise updateExtent throws
        // NullPointerException.
        updateExtent();
    }

    /**
     * Removes the last i characters and clears the trailing width.
     */
    @Override
    public final void removeAt(int i)
    {
        // An i above the text length throws StringIndexOutOfBoundsException; "abc" with i 1
        // becomes "ab" and loses its trailing width.
        text = text.substring(0, text.length() - i);
        lastWidth = 0.0F;
        // Once the text is empty both widths are 0, so getCharWidth returns 0.
        if (text.length() == 0) {
            firstWidth = 0.0F;
        }
        updateExtent();
    }

    /**
     * Removes the first i characters and clears the leading width.
     */
    @Override
    public final void setStyle(int i)
    {
        // Example: "abc" with i 1 becomes "bc"; an i above the length throws
        // StringIndexOutOfBoundsException.
        text = text.substring(i);
        firstWidth = 0.0F;
        if (text.length() == 0) {
            lastWidth = 0.0F;
        }
        updateExtent();
    }

    @Override
    public final int getEnd()
    {
        return end;
    }

    @Override
    public final void setLevel(int end)
    {
        // Changes the key GlyphOrderComparator sorts by, so a list already sorted by it must be
        // sorted again.
        this.end = end;
    }

    @Override
    public final String toString()
    {
        return (new TextChunk (this)).toString();
    }

    /**
     * Several arguments come back through getters of other names: x via getAscent, y via
     * getDescent, height via getLeading and getKerning, ascent via getSpaceWidth, descent via
     * getLineHeight, baseline via getBaseline, glyphCode via getIndex, source via getText and text
     * via getSource; the rectangles, origin and byte array are stored as references.
     */
    PdfGlyph(float x, float y, float firstWidth, float height, float ascent, float descent, int glyphCode, Point2D origin, float baseline, boolean visible, byte[] encodedBytes, String source, Font awtFont, String text, Color color, Rectangle box, Rectangle clipRect, Rectangle extent, int start, int end)
    {
    
        this.x = x;
        this.y = y;
        this.height = height;
        this.firstWidth = firstWidth;
        this.ascent = ascent;
        this.descent = descent;
        this.glyphCode = glyphCode;
        this.origin = origin;
        this.angle = baseline;
        this.visible = visible;
        this.encodedBytes = encodedBytes;
        this.sourceText = source;
        this.awtFont = awtFont;
        this.text = text;
        this.color = color;
        this.box = box;
        this.clipRect = clipRect;
        this.extent = extent;
        this.start = start;
        this.end = end;
    }

    /**
     * Updates the paint bounds' width to the current total width.
     */
    private void updateExtent()
    {
        // Only the width changes; the x, y and height of the paint bounds stay as passed to the
        // constructor.
        extent.width = PdfTextExtractor.toPixels(getCharWidth());
    }

    /* Does nothing. */
    @Override
    public void restyle(int i, int j, int k)
    {
    }
    
}
