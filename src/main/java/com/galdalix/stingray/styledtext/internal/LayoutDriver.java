/*
 * Runs a chain of text layouts over a list of blocks, starting with an AffinitySystem and
 * following each layout's createSubLayout until it returns null. Each layout gets the shared
 * attributes, is fed items through applyPhase according to its priority, and is resolved; its
 * getBlocks output becomes the next layout's input. When a pass ends with status 0 the blocks of
 * each recorded layout are gathered in chain order into a SortedElementList; any other status
 * restarts the whole chain.
 */
package com.galdalix.stingray.styledtext.internal;

import com.galdalix.common.util.Utils;
import com.galdalix.stingray.styledtext.BlockLayouter;
import com.galdalix.stingray.styledtext.SortedElementList;
import com.galdalix.stingray.styledtext.StyledAttributes;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class LayoutDriver implements BlockLayouter {

    public final SortedElementList layout(List blocks, StyledAttributes context, float threshold) {

        List levels = new ArrayList();

        ArrayList globalBlocks = new ArrayList();

        List currentBlocks = null;

        while (true) {
            // Both lists are cleared on each retry so a failed pass leaves nothing behind.
            Utils.clearList(levels);

            Utils.clearList(globalBlocks);

            // Every pass starts again from the caller's blocks, not from any layer's output.
            currentBlocks = blocks;

            int status = 0;

            TextLayout layout = null;

            layout = new AffinitySystem();

            while (layout != null && status == 0) {

                layout.setStyledText(context);

                // Layouts are recorded before resolving, so levels also holds a layout whose
                // resolveLayout fails, in chain order.
                levels.add(layout);

                applyPhase(layout, currentBlocks, threshold);

                status = layout.resolveLayout();

                if (status == 0) {
                    currentBlocks = layout.getBlocks();
                }

                layout = layout.createSubLayout();
            }

            switch (status) {

                case 0:
                    // Collection stops at the first level whose getStatus is nonzero, yet the
                    // blocks gathered up to then are still returned.
                    for (int i = 0; status == 0 && i < levels.size(); i++) {

                        layout = (TextLayout) levels.get(i);
                        status = layout.getStatus();
                        if (status == 0) {
                            layout.collectBlocks(globalBlocks);
                        }

                    }

                    return new SortedElementList(globalBlocks);

                default:
                    // A nonzero status loops back to rebuild the chain; the method returns only
                    // after a pass whose resolveLayout calls all gave 0.
                    continue;
            }
        }

    }

    /**
     * Wraps the items with the layout's own wrapper, then distributes them by priority: 0 groups
     * items in sequence, 1 assigns each item to the best existing group, 2 hands the whole list to
     * restoreBlocks, and other values do nothing.
     */
    private void applyPhase(TextLayout layout, List items, float threshold) {

        List itemList = layout.wrapItems(items);

        switch (layout.getPriority()) {

            case 0:
                PlacementStrategy tag = null;

                for (int n = 0; n < itemList.size(); n++) {

                    LayoutItemMarker item = (LayoutItemMarker) itemList.get(n);
                    // The first item always opens a group; each later item is tested only against
                    // the most recent group.
                    if (tag == null) {
                        tag = layout.createGroup();
                        tag.add(item);

                    } else {

                        Flagged affinity = tag.place(item, threshold);

                        // Bit 1 of the value means the item belongs with the current group: with
                        // the flag set it is removed from the group, otherwise added. With the
                        // Affinity constants, weakAffinity adds, strongAffinity removes, and
                        // noAffinity starts a new group holding the item.
                        if ((affinity.getValue() & 1) != 0) {
                            if (affinity.isFlag()) {
                                tag.remove(item);
                            } else {
                                tag.add(item);
                            }
                        } else {
                            tag = layout.createGroup();
                            tag.add(item);
                        }
                    }
                }

                return;

            case 1:

                for (int n = 0; n < itemList.size(); n++) {

                    LayoutItemMarker item = (LayoutItemMarker) itemList.get(n);

                    PlacementStrategy bestTag = null;

                    Flagged bestAffinity = null;

                    // Counts how often the best candidate changed, not how many groups gave a
                    // nonzero value: if the first and third of three groups are nonzero and the
                    // third compares greater, it ends at 2.
                    int threadCount = 0;

                    for (Iterator it = layout.groupIterator(); it.hasNext();) {
                        PlacementStrategy candidate = (PlacementStrategy) it.next();

                        Flagged affinity = candidate.place(item, threshold);

                        // Zero values are ignored; the first nonzero value is always taken, and a
                        // later one replaces it only if it compares greater.
                        if (affinity.getValue() != 0
                                && (bestAffinity == null || bestAffinity
                                        .compareTo(affinity) < 0)) {
                            bestTag = candidate;
                            bestAffinity = affinity;
                            threadCount++;
                        }
                    }

                    // bestTag and bestAffinity are both null, and threadCount 0, when no group
                    // gave a nonzero value.
                    layout.attach(bestTag, item, bestAffinity, threadCount);
                }
                break;

            case 2:

                layout.restoreBlocks(itemList);
                break;

            default:
                break;
        }
    }

}
