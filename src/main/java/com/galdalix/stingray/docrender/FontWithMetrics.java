package com.galdalix.stingray.docrender;

import com.galdalix.awt.util.Util;
import com.galdalix.stingray.styledtext.Glyph;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Groups glyph runs that share one style value, color and base font. Offsets given to the
 * measuring methods count across all runs in the order they were added.
 */
public class FontWithMetrics
{
    public static FontWithMetrics create(Glyph source)
    {
        return new FontWithMetrics(source);
    }

    public String toString()
    {
        return "FontWithMetrics[font=" + font + ",color=" + color + ",ul="
                + hasBoldBit() + "]";
    }

    public void addRun(Glyph nextRun)
    {
        // A run is rejected if its char count differs from style, or its font or color differ from
        // the first run's. A null color on the new run throws NullPointerException.
        if (nextRun.getCharCount() != style || !Util.equals(nextRun.getFont(), baseFont)
                || !nextRun.getColor().equals(color))
            throw new IllegalArgumentException(
                    "FontWithMetrics() cannot accept differing properties");
        runs.add(nextRun);
    }

    public boolean equals(Object obj) {
        if(!(obj instanceof FontWithMetrics))return false;
        FontWithMetrics other=(FontWithMetrics)obj;
        // Compares the same fields the constructor hashes, plus trailingSpace. font and baseFont
        // are one object, so equal objects always get equal hashes.
        return style == other.style && color.equals(other.color) && Util.equals(getBaseFont(),
                                                                other.getBaseFont
                ()) && isTrailingSpace() == other.isTrailingSpace();
    }

    public int hashCode()
    {
        // Computed once in the constructor, so runs added later do not change it.
        return hash;
    }

    /**
     * if the metrics differ in size or family, texts which use these fonts
     * cannot be drawn together.  bold, color, underline, etc. properties
     * can differ.
     */
    public boolean matchesMetrics(FontWithMetrics other)
    {
        return other != null && size == other.size &&
               family.equals(other.family);
    }

    /**
     * @return Returns the isPlain.
     */
    public boolean isPlain()
    {
        // Plain only when the Font has no bold or italic style and style bit 1 is clear.
        return font.isPlain() && !hasBoldBit();
    }

    /**
     * @return Returns the style bit.
     */
    public boolean isBold()
    {
        return font.isBold();
    }

    /**
     * @return Returns the style bit.
     */
    public boolean isItalic()
    {
        return font.isItalic();
    }

    /**
     * @return Returns the style bit.
     */
    public boolean hasBoldBit()
    {
        // Example: style 9 has both this bit (1) and the underline bit (8) set.
        return (style & 1) != 0;
    }

    /**
     * @return Returns the style bit.
     */
    public boolean hasUnderlineBit()
    {
        return (style & 8) != 0;
    }

    /**
     * @return Whether the font gives a narrow and a wide letter the same advance.
     */
    public boolean isMonospaced()
    {
        FontRenderContext frc = new FontRenderContext(null, false, false);
        return font.getStringBounds("i", frc).getWidth() == font.getStringBounds("W", frc).getWidth();
    }

    /**
     * @return Returns the font.
     */
    public Font getFont()
    {
        return font;
    }

    public Font getBaseFont()
    {
        return baseFont;
    }

    /**
     * @return Returns the family.
     */
    public String getFamily()
    {
        return family;
    }

    /**
     * @return Returns the font name.
     */
    public String getFontName()
    {
        return fontName;
    }

    /**
     * @return Returns the size.
     */
    public float getSize()
    {
        return size;
    }

    /**
     * @return Returns the size as an integer.
     */
    public int getRoundedSize()
    {
        return Math.round(size);
    }

    /**
     * @return Returns the color.
     */
    public Color getColor()
    {
        return color;
    }

    /** offset within the run last found by findRun
     */
    private int offset;

    public float measureWidth(int curoffset)
    {
        // findRun sets the offset field that the next line reads, so these two steps must stay in
        // this order. One instance must not be measured from two threads at once.
        Glyph run = findRun(curoffset);
        return run.getKerning(offset);
    }

    public float measureHeight(int curoffset)
    {
        Glyph run = findRun(curoffset);
        return run.getAdvance(offset);
    }

    public float getTotalWidth()
    {
        float width = 0;
        for(Iterator it = runs.iterator(); it.hasNext();) {
            // runs always holds at least the constructor's run, so every run's width is included.
            width += ((Glyph)it.next()).getCharWidth();
        }
        return width;
    }


    /**
     * Finds the run containing the given offset and stores the offset
     * relative to that run.
     */
    private Glyph findRun(int curoffset)
    {
        if (runs.size() == 0) {
            offset = curoffset;
            return (Glyph)runs.get(0);
        }
        // Example: with runs of length 3 and 4, curoffset 5 gives the second run with offset 2.
        // curoffset 3 gives the first run with offset 3.
        int acc = 0, len = 0;
        for(Iterator it = runs.iterator(); it.hasNext();) {
            Glyph run=(Glyph)it.next();
            acc += len;
            len = run.getSource().length();
            // Uses >=, so an offset at the exact end of a run maps to that run rather than the
            // next.
            if (acc + len >= curoffset) {
                offset = curoffset - acc;
                return run;
            }
        }
        // Reached only when curoffset is past the end of the last run.
        throw new NoSuchElementException();
    }

    //
    // attributes
    //

    private ArrayList runs = new ArrayList();
    private Font font, baseFont;

    private String family, fontName;
    private float size;
    private boolean trailingSpace;
    private int style;
    private int hash;
    private Color color;

    public FontWithMetrics(Glyph source) {
        runs.add(source);
        // addRun requires this same char count from every later run.
        this.style = source.getCharCount();
        this.color = source.getColor();

        this.font = this.baseFont = source.getFont();
        this.family = font.getFamily();
        this.fontName = font.getName();
        this.size = font.getSize2D();
        this.trailingSpace = source.isValid();
        // Standard 17/37 hash over color, font and style, the fields equals also compares.
        hash = 17;
        hash = 37 * hash + color.hashCode();
        hash = 37 * hash + font.hashCode();
        hash = 37 * hash + style;
    }

    public boolean isTrailingSpace()
    {
        return trailingSpace;
    }

}
