/*
 * Splits one table's rows into the contiguous spans with the highest total score, the row
 * counterpart of PendingColumnSystem. The table block comes in through restoreBlocks.
 * resolveLayout removes the table from the shared Tables list and runs a memoized interval search
 * over rowCache, but only inside consecutive slices of up to 70 rows, and it appends the slice
 * results in order. The spans are PendingColumnSpan rows scored with the mode set through
 * setDepth.
 */
package com.galdalix.stingray.styledtext.internal;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javolution.util.FastMap;

import com.galdalix.stingray.styledtext.RowList;
import com.galdalix.stingray.styledtext.StyledAttributes;
import com.galdalix.stingray.styledtext.StyledTable;

public class PendingRowSystem implements TextLayout
{

	@Override
	public void setStyledText(final StyledAttributes newStyledText) {
		tables = (List) newStyledText.getAttribute("Tables");
	}

	@Override
	public final TextLayout createSubLayout() {
		return null;
	}

	@Override
	public final int getPriority() {
		return 2;
	}

	@Override
	public final PlacementStrategy createGroup() {
		final ImmutableRowList node = new ImmutableRowList();
		pendingRows.add(node);
		return node;
	}

	@Override
	public final Iterator groupIterator() {
		return pendingRows.iterator();
	}

	@Override
	public final void restoreBlocks(final List blockList) {
		if (blockList.size() != 1) {
			throw new InvalidParameterException(
					"PendingRowSystems should never receive more than one PendingTable");
		}

		if (blockList.size() == 1) {
			pendingRows.clear();
			pendingRows.add(blockList.get(0));
		}
	}

	@Override
	public final void attach(final PlacementStrategy group, final LayoutItemMarker psItem,
			final Flagged info, final int level) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final int resolveLayout() {
		// Needs exactly the one PendingRowTable that restoreBlocks installs; otherwise it returns
		// 1 without doing any work.
		if (pendingRows.size() != 1) return 1;

		table = ((PendingRowTable) pendingRows.get(0)).table;
		tables.remove(table);

		rowSpans = buildRowSpans();
		rowCache = new FastPendingRowList[table.getRowCount()][table.getRowCount()];

		// resolve the table in slices of at most maxslice rows
		bestRows = new FastPendingRowList();
		int maxslice = 70;
		int start = 0;
		while (start < table.getRowCount()) {
			// Slices are solved independently, so no span crosses a slice boundary: 150 rows give
			// the slices 0..69, 70..139 and 140..149.
			final FastPendingRowList rows = getRowSpan(start, Math.min(start + maxslice, table.getRowCount()) - 1);
			start += maxslice;
			bestRows.addAll(rows);
		}

		if (bestRows != null) {
			rowResults.clear();
			// The concatenated slice results become the single immutable row block that
			// collectBlocks and getBlocks return.
			rowResults.add(new ImmutableRowList(bestRows));
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void collectBlocks(final List blockList) {
		for (int i = 0; i < rowResults.size(); i++) {
			blockList.add((RowList) rowResults.get(i));
		}
	}

	@Override
	public List wrapItems(final List pendingItemSources) {
		final List pendingItems = new ArrayList(pendingItemSources.size());

		for (int i = 0; i < pendingItemSources.size(); i++) {
			pendingItems.add(new PendingRowTable((StyledTable) pendingItemSources.get(i)));
		}

		return pendingItems;
	}

	private FastPendingRowList getRowSpan(final int start, final int end) {
		// Memoized by row interval, so overlapping splits reuse earlier results.
		final FastPendingRowList result = rowCache[start][end];
		if (result == null) {
			final FastPendingRowList rtn = buildRowSpan(start, end);
			rowCache[start][end] = rtn;
			return rtn;
		}
		return result;
	}

	private FastPendingRowList buildRowSpan(final int start, final int end) {
		final String spanKey = start + "_" + end;
		if (end == start) {
			// Single rows come from buildRowSpans, which has a start_start key for every row.
			PendingColumnSpan currentSpan = (PendingColumnSpan) rowSpans.get(spanKey);
			return new FastPendingRowList(currentSpan);
		} else {
			PendingColumnSpan currentSpan;

			// Establish a baseline
			currentSpan = new PendingColumnSpan (table, start, end);
			// A single span over the whole interval is the baseline to beat.
			currentSpan.setScoreMode(depth);
			FastPendingRowList result = new FastPendingRowList(currentSpan);

			for (int i = start; i < end; i++) {

				FastPendingRowList span_left;
				span_left = new FastPendingRowList();
				if (i != end) span_left = getRowSpan(start, i);

				final FastPendingRowList span_right = getRowSpan(i + 1, end);

				final int spanScore = span_left.getScore() + span_right.getScore();
				// A split replaces the best only when its total is strictly higher, so ties keep
				// the unsplit span or an earlier split point.
				if (result.getScore() < spanScore) {
					result = new FastPendingRowList();
					result.addAll(span_left);
					result.addAll(span_right);
				}
			}
			return result;
		}
	}

	private FastMap buildRowSpans() {
		FastMap arr = new FastMap();

		for (int start = 0; start < table.getRowCount(); start++) {
			final int maxspan = 30;
			// Only intervals of at most 30 rows are precomputed: with 100 rows, start 0 gets keys
			// 0_0 to 0_29 and start 90 gets 90_90 to 90_99.
			for (int end = start; end < Math.min(table.getRowCount(), start+maxspan); end++) {
				final String spanKey = start + "_" + end;
				final PendingColumnSpan span = new PendingColumnSpan(table, start, end);
				span.setScoreMode(this.depth);
				arr.put(spanKey, span);
			}
		}

		return arr;
	}

	@Override
	public final List getBlocks() {
		return rowResults;
	}

	@Override
	public final int getStatus() {
		return 0;
	}

	private List pendingRows = new ArrayList();
	private List tables = new ArrayList();
	private List rowResults = new ArrayList();

	private Map rowSpans;

	private StyledTable table;
	private FastPendingRowList bestRows;
	FastPendingRowList[][] rowCache;
	private int depth = 0;
	public static final int START = 0;
	public static final int END = 1;

	public int getDepth() {
		return depth;
	}

	/**
	 * Only spans built after this call use the new mode.
	 */
	public void setDepth(int mode) {
		this.depth = mode;
	}
}
