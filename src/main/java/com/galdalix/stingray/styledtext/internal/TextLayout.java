/*
 * Declares the calls a layout pass uses: supply the styled text, wrap runs into items, create
 * groups and attach items, resolve the layout, then read or drain the resulting blocks. ZERO and
 * FIRST equal 0, while SECOND and THIRD equal 1.
 */
package com.galdalix.stingray.styledtext.internal;

import com.galdalix.stingray.styledtext.StyledAttributes;
import java.util.Iterator;
import java.util.List;

/**
 * Groups styled text runs into placement groups and resolves them into blocks.
 */
interface TextLayout {
    int FIRST = 0;
    int SECOND = 1;
    int ZERO = 0;
    int THIRD = 1;
    int FOURTH = 2;

    void setStyledText(StyledAttributes content);
    TextLayout createSubLayout();
    int getPriority();
    List wrapItems(List items);
    PlacementStrategy createGroup();
    Iterator groupIterator();
    void attach(PlacementStrategy group, LayoutItemMarker marker, Flagged status, int limit);
    void restoreBlocks(List items);
    int resolveLayout();
    List getBlocks();
    int getStatus();
    void collectBlocks(List items);
}
