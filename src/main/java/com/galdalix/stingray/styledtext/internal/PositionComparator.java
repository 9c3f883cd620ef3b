/*
 * Orders CellWrapper items by the top-left corner of their blocks' bounds, y first and then x,
 * giving TableBuilder.wrapItems a top-to-bottom, left-to-right order; corners (30,5), (40,5) and
 * (0,6), as (x,y), sort in that listed order.
 */
package com.galdalix.stingray.styledtext.internal;

import com.galdalix.stingray.styledtext.StyledTextBlock;
import java.awt.Rectangle;
import java.util.Comparator;

class PositionComparator implements Comparator {

    final TableBuilder owner;

    PositionComparator(TableBuilder owner) {
        this.owner = owner;
    }

    public final int compare(Object obj0, Object obj1) {
        StyledTextBlock b0 = ((CellWrapper) obj0).block;
        StyledTextBlock b1 = ((CellWrapper) obj1).block;
        Rectangle r0 = b0.getBounds();
        Rectangle r1 = b1.getBounds();
        int comp = r0.y - r1.y;
        if (comp != 0) {
            return comp;
        }
        return r0.x - r1.x;
    }

}
