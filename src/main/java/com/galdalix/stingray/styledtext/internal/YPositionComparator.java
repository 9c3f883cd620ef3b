/*
 * Sorts blocks by top y, descending, so a block at y 300 precedes one at y 120; groupAdjacent
 * therefore takes the block with the largest top first.
 */
package com.galdalix.stingray.styledtext.internal;

import com.galdalix.stingray.styledtext.StyledTextBlock;
import java.util.Comparator;

class YPositionComparator implements Comparator {
    final DefaultTextLayout owner;

    YPositionComparator(DefaultTextLayout owner) {
        this.owner = owner;
    }

    public final int compare(Object o, Object p) {
        StyledTextBlock a = (StyledTextBlock) o;
        StyledTextBlock b = (StyledTextBlock) p;

        return b.getBounds().y - a.getBounds().y;
    }
}
