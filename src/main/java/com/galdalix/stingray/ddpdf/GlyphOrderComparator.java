/*
 * Orders PdfGlyph objects by ascending end value; compare casts both raw Objects to PdfGlyph, so
 * any other type throws ClassCastException.
 */
package com.galdalix.stingray.ddpdf;

import java.util.Comparator;

/**
 * Compares glyphs by {@link PdfGlyph#getEnd()}, ascending.
 */
class GlyphOrderComparator implements Comparator
{
    final PdfTextExtractor owner;

    public final int compareSortOrder(PdfGlyph a, PdfGlyph b)
    {
        // Example: ends 5 and 8 give -3, so the first glyph sorts ahead.
        return a.getEnd() - b.getEnd();
    }

    GlyphOrderComparator(PdfTextExtractor owner)
    {
        this.owner = owner;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        return compareSortOrder((PdfGlyph)o1, (PdfGlyph)o2);
    }
}
