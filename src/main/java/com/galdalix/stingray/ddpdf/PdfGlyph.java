/*
 * Holds one extracted text run as a Glyph: its text, two advance widths, bounds, font, colour, and
 * start and end values that GlyphOrderComparator sorts by. The edit calls insertText, removeAt and
 * setStyle change the text, zero or replace the first or last width, and then recompute the paint
 * extent's width from the widths' sum. Font and colour are cached objects that the getters build
 * from stored name, style, size and RGB values when they are null.
 */
package com.galdalix.stingray.ddpdf;

import com.galdalix.stingray.styledtext.Glyph;
import com.galdalix.stingray.styledtext.TextChunk;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * {@link Glyph} 的实现：保存一段文本的度量、字体、颜色和边界。
 */
class PdfGlyph implements Glyph
{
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
     * firstWidth and lastWidth are the two advance widths whose sum is the run's width; the edit
     * methods replace or zero one or both of them.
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
        // Sum of both widths; e.g. 12 + 3 gives 15, which updateExtent converts to pixels.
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
        // Built on first call when no font was stored, then reused.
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
        // Built from rgb on first call when no colour was stored, then reused.
        if(color == null)
            color = new Color(rgb);
        return color;
    }

    @Override
    public final Rectangle getBounds()
    {
        // Returns the stored rectangle itself, so a caller's changes reach this glyph; the clip
        // and paint getters below return copies instead.
        return box;
    }

    /**
     * index 为 0 时返回首段宽度，大于 0 时返回末段宽度。
     */
    @Override
    public final float getAdvance(int index)
    {
        // Any index above zero selects the last width; zero and negative indices select the first.
        if(index > 0)
            return lastWidth;
        else
            return firstWidth;
    }

    @Override
    public final float getKerning(int index)
    {
        return height;
    }

    /**
     * 返回裁剪边界的副本（为 null 时返回 null）。
     */
    @Override
    public final Rectangle getClipBounds()
    {
        // The copy keeps callers from changing the stored clip rectangle.
        return clipRect == null ? clipRect : new Rectangle(clipRect);
    }

    /**
     * 返回绘制边界的副本（为 null 时返回 null）。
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
        flags |= i;
    }

    /**
     * 只支持在文本末尾追加一个空格，其余情况抛出 UnsupportedOperationException。
     */
    @Override
    public final void insertText(int at, CharSequence s, float w)
    {
        // Only an exact single space appended at the current end passes; e.g. with text "ab",
        // insertText(2, " ", 3) is accepted and insertText(1, " ", 3) throws.
        boolean supported = at == text.length() && s.equals(" ");
        if (!supported)
            throw new UnsupportedOperationException();
        text += " ";
        // The new width replaces lastWidth rather than adding to it, so a second appended space
        // overwrites the first one's width.
        lastWidth = w;
        // updateExtent needs a non-null extent, as do removeAt and setStyle.
        updateExtent();
    }

    /**
     * 删除末尾 i 个字符，并清除末段宽度。
     */
    @Override
    public final void removeAt(int i)
    {
        // i must be between 0 and the text length or substring throws; e.g. "ab " with i = 1
        // leaves "ab".
        text = text.substring(0, text.length() - i);
        lastWidth = 0.0F;
        // Once the text is empty both widths are zero, so getCharWidth returns 0.
        if (text.length() == 0) {
            firstWidth = 0.0F;
        }
        updateExtent();
    }

    /**
     * 删除开头 i 个字符，并清除首段宽度。
     */
    @Override
    public final void setStyle(int i)
    {
        // Drops the first i characters; e.g. " ab" with i = 1 leaves "ab" and zeroes firstWidth.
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
        // Overwrites end, the value GlyphOrderComparator sorts on, so a list already sorted by it
        // may need sorting again.
        this.end = end;
    }

    @Override
    public final String toString()
    {
        // The text form comes from a TextChunk wrapping this glyph.
        return (new TextChunk (this)).toString();
    }

    /**
     * Stores each argument as passed, with no copying; baseline is kept in angle and source in
     * sourceText, which getBaseline and getText return.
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
     * 按当前总宽度更新绘制边界的宽度。
     */
    private void updateExtent()
    {
        // Only the width is recomputed, from both advances through the extractor's pixel
        // conversion; the other extent fields stay unchanged.
        extent.width = PdfTextExtractor.toPixels(getCharWidth());
    }

    /* 不做任何处理。 */
    @Override
    public void restyle(int i, int j, int k)
    {
    }
    
}
