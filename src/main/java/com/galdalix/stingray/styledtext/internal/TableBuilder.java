/*
 * Acts as a priority-2 layout that turns the items it receives into grid tables. restoreBlocks
 * wraps all items into one GridBuilder and keeps it as a group only if the blocks have at least
 * two left-edge and two top-edge clusters. Without bit 1 of getFirstRow it also refines the grid:
 * PendingColumnSystem and PendingRowSystem find column and row runs in a first table, their
 * offsets become new x and y splits, and MaxRectangleFinder crops the result to its largest
 * rectangle. resolveLayout publishes each group's table under tablesKey, and the static helpers do
 * the 3-unit snapping GridBuilder relies on.
 */
package com.galdalix.stingray.styledtext.internal;

import com.galdalix.common.util.IntList;
import com.galdalix.common.util.Utils;
import com.galdalix.stingray.styledtext.StyledAttributes;
import com.galdalix.stingray.styledtext.StyledTable;
import com.galdalix.stingray.styledtext.StyledTableCell;
import com.galdalix.stingray.styledtext.StyledTextBlock;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class TableBuilder implements TextLayout {

    private List tables;

    /**
     * The list stored under blocksKey in the attributes; GridBuilder.placeCells removes each block
     * it places, so the shared list shrinks as tables are built.
     */
    List blocks;

    /**
     * GridBuilder groups kept by restoreBlocks or made by createGroup; resolveLayout builds one
     * table per entry.
     */
    private List groups;

    private StyledAttributes context;

    public TableBuilder() {
        this.groups = new ArrayList();
        this.tables = new ArrayList();
    }

    /**
     * Must run before restoreBlocks and resolveLayout, which read context; LayoutDriver calls it
     * first on each layout.
     */
    public void setStyledText(StyledAttributes context) {
        this.context = context;
        this.blocks = (List) context.getAttribute(LayoutKeys.blocksKey);
    }

    /**
     * Continues the chain only when at least one group exists and bit 1 of getFirstRow is set, the
     * same bit that selects the plain packing path in restoreBlocks.
     */
    public final TextLayout createSubLayout() {
        if (groups.size() > 0) {
            return ((context.getFirstRow() & 1) > 0) ? new PendingColumnSystem()
                    : null;
        }
        return null;
    }

    /**
     * Priority 2 makes LayoutDriver pass the whole item list to restoreBlocks, so attach is never
     * reached through it.
     */
    public final int getPriority() {
        return 2;
    }

    /**
     * Yields one CellWrapper per block, sorted top to bottom then left to right; every element
     * must be a StyledTextBlock or the cast fails.
     */
    public List wrapItems(List blocks) {
        List items = new ArrayList(blocks.size());
        for (int i = 0; i < blocks.size(); i++) {
            items.add(new CellWrapper((StyledTextBlock) blocks.get(i)));
        }
        Collections.sort(items, new PositionComparator(this));
        return items;
    }

    public final PlacementStrategy createGroup() {
        GridBuilder adder = new GridBuilder(this);
        groups.add(adder);
        return adder;
    }

    public final Iterator groupIterator() {
        return groups.iterator();
    }

    private static final int tolerance = 3;

    public final void restoreBlocks(List blocks) {

        // The parameter is replaced by a copy, so the caller's list is left unchanged; every later
        // blocks.add in this method goes into this copy.
        blocks = new ArrayList(blocks);

        boolean shouldPack = ((context.getFirstRow() & 1) > 0);

        if (shouldPack) {
            GridBuilder adder = new GridBuilder(this);
            while (blocks.size() > 0) {
                adder.add(asWrapper(blocks.remove(0)));
            }

            // Keeps the group only if left edges form at least 2 clusters and top edges at least
            // 2, after merging edges within 3 units; a single row or single column of blocks is
            // released.
            if (adder.getXCount() >= 2 && adder.getYCount() >= 2) {
                groups.add(adder);
            } else {
                // Released blocks go back unwrapped into the local copy, in the group's insertion
                // order.
                while (adder.cells.size() > 0) {
                    blocks.add(((CellWrapper) adder.cells.remove(0)).block);
                }
            }

        } else {

            GridBuilder adder = new GridBuilder(this);
            while (blocks.size() > 0) {
                adder.add(asWrapper(blocks.remove(0)));
            }

            if (adder.getXCount() >= 2 && adder.getYCount() >= 2) {

                groups.add(adder);

                // The first table uses breaks from computeBreaks, with bounds already filled by
                // the getXCount call above.
                StyledTable table = adder.getTable();

                List columnItemList = new ArrayList();
                columnItemList.clear();
                columnItemList.add(table);

                // A column layout at depth 1 is run directly on the single table; the cast below
                // requires its first collected block to be an ImmutableColumnList.
                PendingColumnSystem columnSystem = new PendingColumnSystem();

                columnSystem.setDepth(1);
                columnItemList = columnSystem.wrapItems(columnItemList);

                columnSystem.restoreBlocks(columnItemList);
                columnSystem.resolveLayout();

                columnItemList.clear();
                columnSystem.collectBlocks(columnItemList);

                ImmutableColumnList columns = (ImmutableColumnList) columnItemList.get(0);

                columnItemList.clear();
                for (int j = 0; j < columns.getSize(); j++) {
                    columnItemList.add(columns.getElement(j));
                }

                // Turns the column runs into x coordinates, then rebuilds the table with them
                // while y breaks are recomputed from the cells.
                Object[] xSplits = computeXSplits(columnItemList, table);

                table = adder.buildTable(xSplits, null);

                columnItemList.clear();
                columnItemList.add(table);

                PendingRowSystem rowSystem = new PendingRowSystem();

                rowSystem.setDepth(1);
                columnItemList = rowSystem.wrapItems(columnItemList);

                rowSystem.restoreBlocks(columnItemList);
                rowSystem.resolveLayout();

                columnItemList.clear();
                rowSystem.collectBlocks(columnItemList);

                ImmutableRowList rows = (ImmutableRowList) columnItemList.get(0);

                columnItemList.clear();
                for (int j = 0; j < rows.getSize(); j++) {
                    columnItemList.add(rows.getRow(j));
                }

                // Rebuilding with both split arrays places cells onto the refined grid that the
                // score matrix below reads.
                Object[] ySplits = computeYSplits(columnItemList, table);

                table = adder.buildTable(xSplits, ySplits);

                // Score matrix indexed [column][row]: a cell spanning several slots scores
                // MIN_SCORE and its block is set aside, a one-slot cell scores LIMIT, an empty
                // slot UNSET, and a cell without a block keeps the default 0.
                int[][] itabMap = new int[table.getColCount()][table.getRowCount()];

                ArrayList requiredBlocks = new ArrayList();

                for (int c = 0; c < table.getColCount(); c++) {
                    for (int r = 0; r < table.getRowCount(); r++) {
                        StyledTableCell cell = table.getCell(r, c);
                        if (cell != null) {
                            StyledTextBlock block = cell.getBlock();
                            if (block != null) {
                                if (cell.getColSpan() > 1 || cell.getRowSpan() > 1) {
                                    requiredBlocks.add(block);
                                    itabMap[c][r] = MaxRectangleFinder.MIN_SCORE;
                                } else {
                                    itabMap[c][r] = MaxRectangleFinder.LIMIT;
                                }

                            }
                        } else {
                            itabMap[c][r] = MaxRectangleFinder.UNSET;
                        }
                    }
                }

                MaxRectangleFinder finder = new MaxRectangleFinder();
                finder.setMatrix(itabMap);
                // The rectangle's x runs over columns and y over rows, matching the matrix order
                // and the contains(c, r) test below.
                Rectangle maxRect = finder.largestRectangle();

                if (maxRect != null) {
                    for (int c = 0; c < table.getColCount(); c++) {
                        for (int r = 0; r < table.getRowCount(); r++) {
                            // Every block outside the largest rectangle, spanning or not, is
                            // released and taken out of the group before the table is cropped.
                            if (!maxRect.contains(c, r)) {
                                StyledTableCell cell = table.getCell(r, c);
                                if (cell != null) {
                                    StyledTextBlock block = cell.getBlock();
                                    if (block != null) {

                                        CellWrapper cell1 = new CellWrapper(block);

                                        blocks.add(cell1);
                                        // Removal matches a fresh CellWrapper by equality, so it
                                        // depends on how CellWrapper defines equals.
                                        adder.cells.remove(cell1);
                                    }
                                }
                            }
                        }
                    }

                    table.cropTo(maxRect);
                }

                // Installs the cropped table so resolveLayout's getTable call returns it rather
                // than rebuilding from the cells.
                adder.setCachedTable(table);

                // Spanning blocks are wrapped and sorted again before being appended to the local
                // copy.
                blocks.addAll(wrapItems(requiredBlocks));

            } else {
                while (adder.cells.size() > 0) {
                    blocks.add(((CellWrapper) adder.cells.remove(0)).block);
                }
            }
        }

    }

    /**
     * Places each split halfway, with integer division, between the offset of a run's first column
     * and the offset just after the previous run, and closes with the last run's following offset.
     * If getColOffset gives 0, 50, 100, 150 for columns 0 to 3 and the runs cover columns 0-1 and
     * 2-3, the splits are (0+0)/2=0, (100+100)/2=100 and finally 150 from column 3, giving 0, 100,
     * 150. With no runs the result is just 0.
     */
    private Object[] computeXSplits(List columns, StyledTable table) {

        HashSet set = new HashSet();

        int maxColCount = table.getColCount() - 1;

        int prevCol = 0;
        int nextCol = 0;

        for (int count = 0; count < columns.size(); count++) {
            TextRunImpl column = (TextRunImpl) columns.get(count);

            int min = (table.getColOffset(column.start) + prevCol) / 2;

            // An end + 1 past the last column is clamped to the last column index, so the final
            // offset is that column's own offset.
            prevCol = table.getColOffset(column.end + 1 > maxColCount ? maxColCount : column.end + 1);
            nextCol = prevCol;

            set.add(new Integer(min));
        }

        set.add(new Integer(nextCol));

        Object[] xSplits = set.toArray();

        Arrays.sort(xSplits);

        return xSplits;

    }

    /**
     * Same halfway rule as computeXSplits, applied to row runs and getRowOffset; each run must be
     * a PendingColumnSpan, whose start and end are used as row indices.
     */
    private Object[] computeYSplits(List rows, StyledTable table) {

        HashSet set = new HashSet();

        int maxRowCount = table.getRowCount() - 1;

        int prevRow = 0;
        int nextRow = 0;

        for (int count = 0; count < rows.size(); count++) {
            PendingColumnSpan row = (PendingColumnSpan) rows.get(count);

            int min = (table.getRowOffset(row.start) + prevRow) / 2;

            prevRow = table.getRowOffset(row.end + 1 > maxRowCount ? maxRowCount : row.end + 1);
            nextRow = prevRow;

            set.add(new Integer(min));
        }

        set.add(new Integer(nextRow));

        Object[] ySplits = set.toArray();

        Arrays.sort(ySplits);

        return ySplits;
    }

    /**
     * Unsupported: LayoutDriver calls attach only for priority 1 layouts.
     */
    public final void attach(PlacementStrategy tag, LayoutItemMarker item, Flagged affinity,
            int threadCount) {
        throw new UnsupportedOperationException();
    }

    /**
     * Refills the tables list in place, one table per group in group order, reusing any cached
     * table, and stores that same list object under tablesKey; returning 0 means LayoutDriver
     * never retries because of this layout.
     */
    public final int resolveLayout() {
        Utils.clearList(tables);
        for (int i = 0; i < groups.size(); i++) {
            tables.add(((GridBuilder) groups.get(i)).getTable());
        }

        context.setAttribute(LayoutKeys.tablesKey, tables);
        return 0;
    }

    /**
     * Returns the live tables list, which LayoutDriver hands to the next layout as its input.
     */
    public final List getBlocks() {
        return tables;
    }

    public final int getStatus() {
        return 0;
    }

    public void collectBlocks(List blocks) {
        blocks.addAll(tables);
    }

    private static CellWrapper asWrapper(Object obj) {
        return (CellWrapper) obj;
    }

    static StyledTextBlock unwrapCell(Object obj) {
        return asWrapper(obj).block;
    }

    /**
     * Inclusive tolerance of 3: 10 and 13 are near, 10 and 14 are not.
     */
    private static boolean isNear(int i0, int i1) {
        return Math.abs(i0 - i1) <= 3;
    }

    /**
     * Returns the index of the first held value within 3, scanning the backing array only up to
     * size.
     */
    static int indexOfNear(IntList list, int value) {
        int[] data = list.getArray();
        for (int i = 0; i < list.size(); i++) {
            if (isNear(data[i], value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans the breaks from the last down for the highest one below start + 3, then forward for
     * the first later break at or above end - 3; span is the number of break steps between them.
     * Bit 1 of the flags marks start within 3 of its break, and bit 2 marks end within 3 of its
     * break. For breaks 0, 10, 20 with start 11 and end 19, 20 is skipped, 10 is taken with bit 1
     * and 20 closes it with bit 2, giving start index 1, span 1, flags 3.
     */
    static SplitSpan findSpan(Object[] list, int start, int end) {
        for (int i = list.length - 1; i >= 0; i--) {
            int pivot = ((Integer) list[i]).intValue();
            if (start <= pivot - 3)
                continue;
            int r0 = 0;
            if (isNear(start, pivot)) {
                r0 |= 1;
            }
            // If no later break covers end, the outer loop tries a lower break; when none works
            // IllegalArgumentException is thrown, for example when end lies more than 3 past the
            // last break.
            for (int j = i + 1; j < list.length; j++) {

                int pivot2 = ((Integer) list[j]).intValue();
                if (end <= pivot2 + 3) {
                    int span = j - i;

                    if (isNear(end, pivot2)) {
                        r0 |= 2;
                    }
                    return new SplitSpan(i, span, r0);
                }
            }
        }
        throw new IllegalArgumentException();
    }

}
