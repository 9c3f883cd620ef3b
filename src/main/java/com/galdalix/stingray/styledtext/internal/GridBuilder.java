/*
 * Collects wrapped text blocks into one group and turns their bounds into a StyledTable grid. add
 * and removeCell change the cells list and set dirty; getBounds, getXCount and getYCount call
 * refreshBounds, which fills bounds and the clustered left and top edge lists. getTable derives
 * column and row break coordinates from the cell rectangles with computeBreaks, then buildTable
 * snaps each cell onto those breaks with TableBuilder.findSpan and stores it in a row-by-column
 * array. The result stays cached until setCachedTable replaces it, and each block placed is
 * removed from the owner's blocks list.
 */
package com.galdalix.stingray.styledtext.internal;

import com.galdalix.common.util.IntList;
import com.galdalix.stingray.styledtext.StyledTable;
import com.galdalix.stingray.styledtext.StyledTableCell;
import com.galdalix.stingray.styledtext.StyledTextBlock;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

class GridBuilder implements PlacementStrategy {

    private Rectangle bounds;

    /**
     * Set by add and removeCell; while it is false refreshBounds does nothing, leaving bounds null
     * and both edge lists empty.
     */
    private boolean dirty;

    final TableBuilder owner;

    /**
     * Holds CellWrapper items in insertion order; cellRectangles and placeCells pair rects[i] with
     * cells.get(i), so cells must not change between those two calls within one buildTable.
     */
    List cells;

    /**
     * Left edges of cell bounds, one per cluster: a value within 3 of one already held is not
     * added again.
     */
    private IntList xValues;

    /**
     * Top edges of cell bounds, clustered the same way as xValues.
     */
    private IntList yValues;

    private StyledTable cachedTable;

    /**
     * Cells that lost a slot collision in placeCells; cleared at the start of each placement and
     * handed to the built table as its blocks.
     */
    private ArrayList replacedCells;

    public final void removeCell(CellWrapper cell) {
        cells.remove(cell);
        dirty = true;
    }

    public final Rectangle getBounds() {
        refreshBounds();
        return bounds;
    }

    /**
     * Counts left-edge clusters; TableBuilder keeps a group only when this and getYCount are both
     * at least 2.
     */
    public final int getXCount() {
        refreshBounds();
        return xValues.size();
    }

    public final int getYCount() {
        refreshBounds();
        return yValues.size();
    }

    public final List getCells() {
        return cells;
    }

    /**
     * Removes from the given list every element equal to one of this group's cells; this group's
     * own list is unchanged.
     */
    public final void removeCellsFrom(List list) {
        list.removeAll(cells);
    }

    /**
     * Only add is supported here; LayoutDriver calls place only in its priority 0 and 1 phases,
     * and TableBuilder reports priority 2.
     */
    public final Flagged place(LayoutItemMarker item, float threshold) {
        throw new UnsupportedOperationException();
    }

    public final void add(LayoutItemMarker item) {
        cells.add(item);
        dirty = true;
    }

    public final void remove(LayoutItemMarker item) {
        throw new UnsupportedOperationException();
    }

    GridBuilder(TableBuilder owner) {

        this.owner = owner;

        replacedCells = new ArrayList();

        cells = new ArrayList();
        xValues = new IntList();
        yValues = new IntList();
        bounds = null;
        dirty = false;
    }

    private HashSet xSharedEdges;

    private HashSet xEdges;

    private HashSet ySharedEdges;

    private HashSet yEdges;

    /**
     * Merges the sorted starts and ends along one axis in a single pass and keeps a break only
     * where no overlapping run covers the coordinate: a start opening a run after an end, the end
     * just before it, each coordinate that is both a start and an end, and an end closing a run
     * that appears more than twice among all starts and ends. For x extents [0,10] and [10,20] the
     * result is 0, 10, 20; for [0,10] and [5,15] it is 0, 15, since 5 and 10 lie inside
     * overlapping cells.
     */
    private Object[] computeBreaks(Rectangle[] rects, boolean breaksOnX) {

        HashSet breaks = new HashSet();
        HashSet sharedEdges = new HashSet();
        HashSet edges = new HashSet();

        ArrayList origins = collectStarts(rects, breaksOnX);
        ArrayList limits = collectEnds(rects, breaksOnX);
        // Occurrences of each coordinate among all starts and ends together, used below to keep an
        // end shared by several cells.
        HashMap disjunctionCounts = countCoordinates(origins, limits);

        // true while the last coordinate taken on its own was a start edge
        boolean afterStart = false;

        int originsIndex = -1;
        int limitsIndex = -1;

        // Integer.MIN_VALUE marks that no end is waiting to be emitted; priorLimit is reset to it
        // after each start and tested with equals.
        Integer priorOrigin = new Integer(Integer.MIN_VALUE);

        // Returned for a list with no entries left, so comparisons fall to the other list; both
        // lists returning it ends the loop.
        Integer infPlus = new Integer(Integer.MAX_VALUE);

        Integer priorLimit = priorOrigin;

        while (true) {

            Integer orig = originsIndex + 1 < origins.size() ? (Integer) origins
                    .get(originsIndex + 1)
                    : infPlus;
            Integer limt = limitsIndex + 1 < limits.size() ? (Integer) limits.get(limitsIndex + 1)
                    : infPlus;

            // One cell ends exactly where another starts, so both lists advance together and the
            // coordinate is kept as a shared edge.
            if (orig.compareTo(infPlus) < 0 && orig.equals(limt)) {

                originsIndex++;
                limitsIndex++;

                sharedEdges.add(orig);
                breaks.add(orig);

                priorLimit = limt;

            } else if (orig.compareTo(limt) < 0) {

                originsIndex++;

                if (!afterStart) {

                    breaks.add(orig);

                    // Emits the last end seen before this start, marking the gap between two runs;
                    // right after a start priorLimit holds the marker value, so nothing is
                    // emitted.
                    if (!priorLimit.equals(priorOrigin)) {
                        edges.add(priorLimit);
                        breaks.add(priorLimit);
                    }

                    afterStart = true;
                }

                priorLimit = priorOrigin;

            } else if (limt.compareTo(infPlus) < 0) {

                limitsIndex++;

                // Only the first end after a start is tested; later consecutive ends just update
                // priorLimit, so the last of them is emitted when the next start arrives.
                if (afterStart) {
                    if (disjunctionCounts.containsKey(limt)
                            && ((Integer) disjunctionCounts.get(limt)).intValue() > 2) {
                        edges.add(limt);
                        breaks.add(limt);
                    }

                    afterStart = false;
                }

                priorLimit = limt;

            } else {
                break;
            }
        }

        // The greatest end always closes the axis; with no rectangles, limits is empty and this
        // get throws IndexOutOfBoundsException.
        edges.add(limits.get(limits.size() - 1));
        breaks.add(limits.get(limits.size() - 1));

        Object[] breaksArray = breaks.toArray();

        Arrays.sort(breaksArray);

        if (breaksOnX) {
            xSharedEdges = sharedEdges;
            xEdges = edges;
        } else {
            ySharedEdges = sharedEdges;
            yEdges = edges;
        }

        return breaksArray;
    }

    private ArrayList collectStarts(Rectangle[] rects, boolean breaksOnX) {

        ArrayList starts = new ArrayList();
        for (int i = 0; i < rects.length; i++) {
            Rectangle rect = rects[i];
            starts.add(breaksOnX ? new Integer(rect.x) : new Integer(rect.y));
        }

        Collections.sort(starts);
        return starts;
    }

    private ArrayList collectEnds(Rectangle[] rects, boolean breaksOnX) {

        ArrayList ends = new ArrayList();
        for (int i = 0; i < rects.length; i++) {
            Rectangle rect = rects[i];
            ends.add(
                    new Integer(
                            breaksOnX ? rect.x + rect.width : rect.y + rect.height));
        }

        Collections.sort(ends);
        return ends;
    }

    private HashMap countCoordinates(ArrayList starts, ArrayList ends) {
        HashMap disjunctionCounts = new HashMap();

        for (int i = 0; i < starts.size(); i++) {
            Integer coordinate = (Integer) starts.get(i);
            disjunctionCounts.put(
                    coordinate,
                    disjunctionCounts.containsKey(coordinate) ? new Integer(
                            ((Integer) disjunctionCounts.get(coordinate)).intValue() + 1)
                            : new Integer(1));
        }

        for (int i = 0; i < ends.size(); i++) {
            Integer coordinate = (Integer) ends.get(i);
            disjunctionCounts.put(
                    coordinate,
                    disjunctionCounts.containsKey(coordinate) ? new Integer(
                            ((Integer) disjunctionCounts.get(coordinate)).intValue() + 1)
                            : new Integer(1));
        }

        return disjunctionCounts;
    }

    /**
     * Unlike computeBreaks, keeps every distinct start and end coordinate on the axis, sorted
     * ascending; for [0,10] and [5,15] it gives 0, 5, 10, 15.
     */
    private Object[] collectAllEdges(Rectangle[] rects, boolean breaksOnX) {

        HashSet edges = new HashSet();
        for (int i = 0; i < rects.length; i++) {
            Rectangle rect = rects[i];
            if (breaksOnX) {
                edges.add(new Integer(rect.x));
                edges.add(new Integer(rect.x + rect.width));
            } else {
                edges.add(new Integer(rect.y));
                edges.add(new Integer(rect.y + rect.height));
            }
        }

        Object[] breaks = edges.toArray();
        Arrays.sort(breaks);

        return breaks;
    }

    /**
     * Once cachedTable is set it is returned as is, without looking at the current cells.
     */
    final StyledTable getTable() {
        if (cachedTable != null) {
            return cachedTable;
        }
        Rectangle[] rects = cellRectangles();
        Object[] xBreaks = computeBreaks(rects, true);
        Object[] yBreaks = computeBreaks(rects, false);

        cachedTable = buildTable(xBreaks, yBreaks);

        return cachedTable;
    }

    /**
     * Either break array may be null, in which case it is computed from the current cells;
     * TableBuilder passes its own split arrays here to rebuild the grid on its own lines.
     */
    final StyledTable buildTable(Object[] xBreaks, Object[] yBreaks) {

        Rectangle[] rects = cellRectangles();
        if (xBreaks == null) {
            xBreaks = computeBreaks(rects, true);
        }
        if (yBreaks == null) {
            yBreaks = computeBreaks(rects, false);
        }

        StyledTableCell[][] placements = placeCells(rects, xBreaks, yBreaks);

        int[] xBreaksInt = new int[xBreaks.length];
        int[] yBreaksInt = new int[yBreaks.length];

        copyBreaks(xBreaks, yBreaks, xBreaksInt, yBreaksInt);
        // Passes the bounds field as last filled by refreshBounds; TableBuilder calls getXCount
        // and getYCount before building, which fills it.
        StyledTable table = new StyledTable(bounds, xBreaksInt, yBreaksInt,
                placements);

        table.setBlocks(replacedCells);

        return table;
    }

    /**
     * Snaps each cell to the breaks and stores it at its top-left slot, indexed [row][column].
     * When two cells start at the same slot the larger area wins: an existing 10x10 block (100)
     * loses to a new 20x6 block (120), which takes the slot while the old one goes to
     * replacedCells; on equal area the existing cell stays.
     */
    private StyledTableCell[][] placeCells(Rectangle[] rects, Object[] xBreaks,
            Object[] yBreaks) {
        replacedCells.clear();

        StyledTableCell[][] placements = new StyledTableCell[yBreaks.length][xBreaks.length];
        for (int i = 0; i < rects.length; i++) {

            StyledTextBlock block = TableBuilder.unwrapCell(cells.get(i));

            // Each block leaves the owner's block list, whether it wins its slot or ends up in
            // replacedCells.
            owner.blocks.remove(block);

            Rectangle rect = rects[i];

            SplitSpan x = TableBuilder.findSpan(xBreaks, rect.x, rect.x + rect.width);
            SplitSpan y = TableBuilder.findSpan(yBreaks, rect.y, rect.y + rect.height);

            // Row span comes first, then column span; only the x flags from findSpan, telling
            // whether the left and right edges lay within 3 of a break, reach the cell.
            StyledTableCell cell = new StyledTableCell(y.span, x.span, block, x.flags);

            if (placements[y.start][x.start] != null) {
                Rectangle rectTr =
                        (placements[y.start][x.start]).getBlock().getBounds();
                int h = rectTr.width * rectTr.height;
                Rectangle rectZr = block.getBounds();
                int w = rectZr.width * rectZr.height;
                if (w > h) {
                    replacedCells.add(placements[y.start][x.start]);
                    placements[y.start][x.start] = cell;
                } else {
                    replacedCells.add(cell);
                }
            } else {
                placements[y.start][x.start] = cell;
            }
        }
        return placements;
    }

    private void copyBreaks(Object[] xBreaks, Object[] yBreaks, int[] xBreaksInt,
            int[] yBreaksInt) {
        for (int i = 0; i < xBreaks.length; i++) {
            xBreaksInt[i] = ((Integer) xBreaks[i]).intValue();
        }

        for (int i = 0; i < yBreaks.length; i++) {
            yBreaksInt[i] = ((Integer) yBreaks[i]).intValue();
        }
    }

    private Rectangle[] cellRectangles() {
        Rectangle[] rects = new Rectangle[cells.size()];
        for (int i = 0; i < cells.size(); i++) {
            rects[i] = TableBuilder.unwrapCell(cells.get(i)).getBounds();
        }
        return rects;
    }

    /**
     * Recomputes from scratch: bounds becomes the union of all block bounds, and each axis list
     * gets one value per cluster of left or top edges. With left edges 100, 103, 106, 103 is
     * within 3 of 100 and dropped, while 106 is kept because it is compared with the stored 100,
     * not with 103, so the x count is 2.
     */
    private void refreshBounds() {
        if (!dirty) {
            return;
        }
        xValues.clear();
        yValues.clear();
        bounds = null;
        for (int i = 0; i < cells.size(); i++) {
            StyledTextBlock block = TableBuilder.unwrapCell(cells.get(i));
            Rectangle cellBounds = block.getBounds();

            if (bounds == null) {
                bounds = new Rectangle(cellBounds);
            } else {
                bounds = bounds.union(cellBounds);
            }
            if (TableBuilder.indexOfNear(xValues, cellBounds.x) == -1) {
                xValues.add(cellBounds.x);
            }
            if (TableBuilder.indexOfNear(yValues, cellBounds.y) == -1) {
                yValues.add(cellBounds.y);
            }
        }
    }

    public StyledTable getCachedTable() {
        return cachedTable;
    }

    /**
     * Lets TableBuilder install a cropped table so later getTable calls, such as from
     * resolveLayout, return it instead of building one.
     */
    public void setCachedTable(StyledTable cachedTable) {
        this.cachedTable = cachedTable;
    }
}
