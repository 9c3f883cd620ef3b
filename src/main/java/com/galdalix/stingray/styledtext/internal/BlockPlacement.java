/*
 * Groups text runs that follow one another in text order and stack vertically into one block. A
 * caller scores a candidate with place(), which reads only the state left by the last add(), then
 * commits it with add(), which updates that state. Later, buildBlock() appends the committed runs,
 * in the order they were added, to a StyledTextBlock. place() dereferences lastItem, so at least
 * one add() must come first. Any score other than PlacementScore.NONE carries snap bits for
 * alignment with the first run and an overlap ratio with the last run.
 */
package com.galdalix.stingray.styledtext.internal;

import com.galdalix.stingray.styledtext.Glyph;
import com.galdalix.stingray.styledtext.StyledTextBlock;
import com.galdalix.stingray.styledtext.StyledTextRun;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

class BlockPlacement implements PlacementStrategy {
    /**
     * Both tolerances are set in the constructor (4 and 7) and compared with absolute differences
     * of run bounds.
     */
    private float snapTolerance;
    private float yTolerance;
    private int lastX;
    private int lastRight;
    private int rowHeight;
    /**
     * gap is the last run's right edge minus its trailing space width; a candidate must start left
     * of it.
     */
    private int gap;
    private int lastY;
    private int rowBottom;
    private int maxHeight;
    private int firstX;
    private int firstRight;
    private int firstY;
    private StyledTextRun lastItem;
    private List items;
    final DefaultTextLayout owner;

    public final Flagged place(LayoutItemMarker marker, float yPosition) {
        StyledTextRun item = ((LayoutItem) marker).item;

        Glyph last = item.getFirstSegment().getContent();

        // only a run that directly follows the last one can be placed
        if (lastItem.getLastSegment().getContent().getEnd() != (last.getEnd() - 1)) {
            return PlacementScore.NONE;
        }

        Rectangle bounds = item.getBounds();
        int left = bounds.x;
        int right = bounds.x + bounds.width;

        // The candidate's top must lie within yTolerance of the previous run's bottom. Its text,
        // minus trailing spaces, must also reach right of the previous run's left edge.
        if (Math.abs(bounds.y - rowBottom) < yTolerance) {
            if ((right - item.getTrailingSpaceWidth()) <= lastX) {
                return PlacementScore.NONE;
            }

            if (left < gap) {
                float ratio = 0;
                boolean lIn = DefaultTextLayout.inRange(lastX, lastRight, left);
                boolean rIn = DefaultTextLayout.inRange(lastX, lastRight, right);
                float prop = (((float) lastRight) - ((float) lastX));

                // Ratio is the share of the previous run's width that the candidate covers. With
                // lastX 100 and lastRight 200, a run spanning 150 to 260 gives (200-150)/100 =
                // 0.5, and one spanning 80 to 260 gives 180/100 = 1.8. A run fully inside gets
                // 100, so it outranks any partial overlap.
                if (lIn && rIn) {
                    ratio = 100; // blind acceptance
                } else if (lIn) {
                    ratio = (((float) lastRight) - ((float) left)) / prop;
                } else if (rIn) {
                    ratio = (((float) right) - ((float) lastX)) / prop;
                } else {
                    ratio = (((float) right) - ((float) left)) / prop;
                }

                int rank = 0;

                if (Math.abs(left - firstX) < snapTolerance) {
                    rank |= PlacementScore.SNAP_LEFT;
                }

                if (Math.abs(right - firstRight) < snapTolerance) {
                    rank |= PlacementScore.SNAP_RIGHT;
                }

                // The value is 1 ORed with the snap bits, so it is 1, 5, 9 or 13, always above the
                // 0 of NONE.
                return new PlacementScore((PlacementScore.NONE.getValue() + 1) | rank, ratio);
            } else {
                return PlacementScore.NONE;
            }
        } else {
            return PlacementScore.NONE;
        }
    }

    public final void add(LayoutItemMarker item) {
        StyledTextRun value = ((LayoutItem) item).item;
        Rectangle bounds = value.getBounds();

        // Only the first run sets the edges that the snap checks compare against.
        if (items.isEmpty()) {
            firstX = bounds.x;
            firstRight = firstX + bounds.width;
            firstY = bounds.y;
        }

        items.add(item);
        lastX = bounds.x;
        // Example: x 100, width 120 and trailing width 10 give lastRight 220 and gap 210.
        gap = lastRight = bounds.x + bounds.width;
        gap -= value.getTrailingSpaceWidth();
        lastY = bounds.y;
        rowHeight = bounds.height;
        rowBottom = bounds.y + rowHeight;
        maxHeight = Math.max(rowHeight, maxHeight);
        lastItem = value;
    }

    public final void remove(LayoutItemMarker item) {
    }

    BlockPlacement(DefaultTextLayout owner) {
        this.owner = owner;
        items = new ArrayList();
        snapTolerance = 4.0f;
        yTolerance = 7.0f;
    }

    final StyledTextBlock buildBlock(StyledTextBlock block) {
        for (int j = 0; j < items.size(); j++) {
            StyledTextRun item = ((LayoutItem) items.get(j)).item;

            // The block is created lazily, so an empty group given null returns null.
            if (block == null) {
                block = new StyledTextBlock(true);
            }

            block.appendRun(item);
        }

        return block;
    }
}
