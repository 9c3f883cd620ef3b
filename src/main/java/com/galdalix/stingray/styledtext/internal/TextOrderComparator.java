/*
 * Orders layout items ascending by the end offset of the first glyph of each run's first segment.
 * Ends 10 and 25 give -15, so the first item sorts earlier.
 */
package com.galdalix.stingray.styledtext.internal;

import com.galdalix.stingray.styledtext.Glyph;
import java.util.Comparator;

class TextOrderComparator implements Comparator {
    final DefaultTextLayout owner;

    TextOrderComparator(DefaultTextLayout owner) {
        this.owner = owner;
    }

    public final int compare(Object o, Object q) {
        Glyph a = ((LayoutItem) o).item.getFirstSegment().getContent();
        Glyph b = ((LayoutItem) q).item.getFirstSegment().getContent();

        return a.getEnd() - b.getEnd();
    }
}
