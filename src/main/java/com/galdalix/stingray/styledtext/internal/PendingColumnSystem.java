/*
 * Splits one table's columns into the contiguous spans whose scores add up highest. wrapItems
 * wraps the table as a PendingColumnTable, and restoreBlocks must install it as the single block.
 * resolveLayout then removes the table from the shared Tables list, solves the whole column range
 * with a memoized interval search over columnCache, and stores the winning spans as an
 * ImmutableColumnList that collectBlocks and getBlocks hand out. The score mode set through
 * setDepth is applied to each span as it is built, so it has to be set before resolveLayout.
 */
package com.galdalix.stingray.styledtext.internal;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javolution.util.FastMap;

import com.galdalix.stingray.styledtext.ColumnList;
import com.galdalix.stingray.styledtext.StyledAttributes;
import com.galdalix.stingray.styledtext.StyledTable;

public class PendingColumnSystem implements TextLayout
{
   @Override
   public void setStyledText (final StyledAttributes newStyledText)
   {
      // This is the list object held by the attributes; resolveLayout removes the table it
      // resolves from it.
      tables = (List) newStyledText.getAttribute ("Tables");
   }

   @Override
   public final TextLayout createSubLayout ()
   {
      return null;
   }

   @Override
   public final int getPriority ()
   {
      return 2;
   }

   @Override
   public final PlacementStrategy createGroup ()
   {
      final ImmutableColumnList node = new ImmutableColumnList ();
      pendingColumns.add (node);
      return node;
   }

   @Override
   public final Iterator groupIterator ()
   {
      return pendingColumns.iterator ();
   }

   @Override
   public final void restoreBlocks (final List blockList)
   {
      // Any count other than exactly one block is refused, and that one block replaces whatever
      // createGroup had added.
      if (blockList.size () != 1)
      {
         throw new InvalidParameterException (
            "PendingColumnSystems should never receive more than one PendingTable");
      }

      if (blockList.size () == 1)
      {
         pendingColumns.clear ();
         pendingColumns.add (blockList.get (0));
      }
   }

   @Override
   public final void attach (final PlacementStrategy group, final LayoutItemMarker psItem, final Flagged info, final int level)
   {
      throw new UnsupportedOperationException ();
   }

   @Override
   public final int resolveLayout ()
   {
      // The single entry must be the PendingColumnTable from restoreBlocks; with none or several,
      // 1 is returned and nothing is computed.
      if (pendingColumns.size () != 1) return 1;

      table = ((PendingColumnTable) pendingColumns.get (0)).table;
      tables.remove (table);

      columnSpans = buildColumnSpans ();
      // One cell per column interval: a table with 4 columns gets a 4 by 4 cache, and only cells
      // whose start is not above their end are filled.
      columnCache = new FastPendingColumnList[table.getColCount ()][table.getColCount ()];

      // Solving the full range, from 0 to the last column, pulls in the sub-intervals it needs
      // through getColumnSpan.
      bestColumns = getColumnSpan (0, table.getColCount () - 1);
      if (bestColumns != null)
      {
         columnResults.clear ();
         columnResults.add (new ImmutableColumnList (bestColumns));
         return 0;
      }
      else
      {
         return 1;
      }
   }

   @Override
   public void collectBlocks (final List blockList)
   {
      for (int i = 0 ; i < columnResults.size () ; i++)
      {
         blockList.add ((ColumnList) columnResults.get (i));
      }
   }

   @Override
   public List wrapItems (final List pendingItemSources)
   {
      final List pendingItems = new ArrayList (pendingItemSources.size ());

      for (int i = 0 ; i < pendingItemSources.size () ; i++)
      {
         pendingItems.add (new PendingColumnTable ((StyledTable) pendingItemSources.get (i)));
      }

      return pendingItems;
   }

   private FastPendingColumnList getColumnSpan (final int start, final int end)
   {
      // Memoizes by interval, so each start and end pair is built once however often the splits
      // ask for it.
      final FastPendingColumnList result = columnCache[start][end];
      if (result == null)
      {
         final FastPendingColumnList rtn = buildColumnSpan (start, end);
         columnCache[start][end] = rtn;
         return rtn;
      }
      return result;
   }

   private FastPendingColumnList buildColumnSpan (final int start, final int end)
   {
      final String spanKey = start + "_" + end;
      if (end == start)
      {
         // A single column is not split further; its precomputed span from buildColumnSpans is
         // used.
         final TextRunImpl currentSpan = (TextRunImpl) columnSpans.get (spanKey);
         final FastPendingColumnList result = new FastPendingColumnList (currentSpan);
         return result;
      }

      TextRunImpl currentSpan;

      // Establish a baseline
      currentSpan = new TextRunImpl (table, start, end);
      // The whole interval taken as one span is the baseline that a split must beat.
      currentSpan.setScoreMode (depth);
      FastPendingColumnList result = new FastPendingColumnList (currentSpan);

      for (int i = start ; i < end ; i++)
      {
         FastPendingColumnList span_left = new FastPendingColumnList ();
         if (i != end) span_left = getColumnSpan (start, i);

         final FastPendingColumnList span_right = getColumnSpan (i + 1, end);
         final int spanScore = span_left.getScore () + span_right.getScore ();
         // Every split point is tried, with a left part from start to i and a right part from i+1
         // to end. A split replaces the current best only on a strictly higher total, so ties keep
         // the unsplit span or the earlier split. For columns 0 to 2 the candidates are 0..2
         // whole, then 0 with 1..2, then 0..1 with 2.
         if (result.getScore () < spanScore)
         {
            result = new FastPendingColumnList ();
            result.addAll (span_left);
            result.addAll (span_right);
         }
      }
      return result;
   }

	public int getDepth() {
		return depth;
	}

	/**
	 * Only spans built after this call get the new mode.
	 */
	public void setDepth(int mode) {
		this.depth = mode;
	}

   private FastMap buildColumnSpans ()
   {
      final FastMap arr = new FastMap ();

      // Precomputes a span for every interval, keyed as start_end; two columns give 0_0, 0_1 and
      // 1_1, and n columns give n(n+1)/2 entries.
      for (int start = 0 ; start < table.getColCount() ; start++)
      {
         for (int end = start ; end < table.getColCount() ; end++)
         {
            final String spanKey = start + "_" + end;
            final TextRunImpl span = new TextRunImpl (table, start, end);
            span.setScoreMode(depth);
            arr.put (spanKey, span);
         }
      }
      return arr;
   }

   @Override
   public final List getBlocks ()
   {
      // Returns the live result list, which holds one ImmutableColumnList after resolveLayout has
      // returned 0.
      return columnResults;
   }

   private List pendingColumns = new ArrayList ();
   private List tables = new ArrayList ();
   private List columnResults = new ArrayList ();

   private Map columnSpans;
   private Map spanCache = new FastMap ();
   private StyledTable table;
   private FastPendingColumnList bestColumns;
   FastPendingColumnList[][] columnCache;
   private int depth = 0;

   @Override
   public final int getStatus ()
   {
      return 0;
   }

   public static final int START = 0;
   public static final int END = 1;
}
