/*
 * Groups incoming glyph lines into text runs and links lines that belong together. Glyphs are
 * wrapped as PendingLine items, and each group is a LineJoiner that decides which lines join it
 * and records looser links in the shared affinities map. resolveLayout then flushes every joiner
 * into a StyledTextRun plus TextChunks and rewrites those links to point from chunk to chunk.
 * getStatus afterwards moves cells with an empty bottom edge into the extras list and gives each
 * extra container the segments of the run it overlaps most. setStyledText has to be called first,
 * since both maps are read from the attributes there.
 */
package com.galdalix.stingray.styledtext.internal;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javolution.util.FastMap;

import com.galdalix.common.util.Utils;
import com.galdalix.stingray.styledtext.EdgeSource;
import com.galdalix.stingray.styledtext.Glyph;
import com.galdalix.stingray.styledtext.SegmentContainer;
import com.galdalix.stingray.styledtext.StyledAttributes;
import com.galdalix.stingray.styledtext.StyledTextRun;
import com.galdalix.stingray.styledtext.TextChunk;

/**
 * Joins glyph lines that belong on the same row into text runs and records the
 * affinities between them.
 */
class AffinitySystem implements TextLayout
{
	@Override
	public void setStyledText(final StyledAttributes newStyledText)
	{
            this.attributes = newStyledText;
		affinities = attributes.getAttributeMap ("Affinities");
		// Clearing right away drops links left over from earlier text, because resolveLayout
		// remaps every entry it finds in this map.
		Utils.clearMap (affinities);
		mustRespectAffinities = attributes.getAttributeMap ("MustRespectAffinities");
	}

	@Override
	public final TextLayout createSubLayout ()
	{
		return new DefaultTextLayout ();
	}

	@Override
	public final int getPriority ()
	{
		return 0;
	}

	@Override
	public List wrapItems (final List pendingItemSources)
	{
		final List pendingItems = new ArrayList (pendingItemSources.size ());
		for (final Iterator it = pendingItemSources.iterator () ; it.hasNext () ;)
		{
			// Each source must be a Glyph; any other element ends the loop with a
			// ClassCastException.
			pendingItems.add (new PendingLine ((Glyph) it.next ()));
		}
		return pendingItems;
	}

	@Override
	public final PlacementStrategy createGroup ()
	{
		final LineJoiner node = new LineJoiner (this);
		// Only joiners registered here are flushed by resolveLayout, because pendingItems is
		// filled nowhere else.
		pendingItems.add (node);
		return node;
	}

	@Override
	public final Iterator groupIterator ()
	{
		return groups.iterator ();
	}

	@Override
	public final void restoreBlocks (final List blockList)
	{
		throw new UnsupportedOperationException ();
	}

	@Override
	public final void attach (final PlacementStrategy parent, final LayoutItemMarker child, final Flagged score, final int constraintType)
	{
		throw new UnsupportedOperationException ();
	}

	@Override
	public final int resolveLayout ()
	{
		// Flush each group into its text run.
		for (int i = 0; i < pendingItems.size (); i++)
		{
			// Flushing fills lines and groups, so the chunk lookup built below sees the chunks of
			// every joiner.
			final LineJoiner joiner = (LineJoiner) pendingItems.get (i);
			joiner.flushGroup ();
		}

		// Synchronize pending affinity targets with the TextChunk Objects:
		final Map lineMap = new FastMap ();
		for (int i = 0; i < lines.size (); i++)
		{
			final TextChunk chunk = (TextChunk) lines.get (i);
			// Chunks are keyed by their content so the affinity entries written by the joiners can
			// be matched to the chunks built for the same lines; a later chunk with an equal key
			// replaces an earlier one.
			lineMap.put (chunk.getContent (), chunk);
		}

		final Map newAffinities = new FastMap ();
		for (final Iterator it = affinities.entrySet ().iterator () ; it.hasNext () ;)
		{
			final Map.Entry entry = (Map.Entry) it.next ();
			final TextChunk child = (TextChunk) lineMap.get (entry.getKey ());
			final TextChunk parent = (TextChunk) lineMap.get (entry.getValue ());

			// The child chunk gets its parent directly, and the same pair is also kept in the
			// rebuilt map.
			child.setParent (parent);
			newAffinities.put (child, parent);
		}
		// Clearing and refilling keeps the very map instance taken from the attributes, so holders
		// of that map see the chunk-to-chunk links.
		Utils.clearMap (affinities);
		affinities.putAll (newAffinities);

		return 0;
	}

	@Override
	public void collectBlocks (final List blockList)
	{
	}

	@Override
	public final List getBlocks ()
	{
		return groups;
	}

	@Override
	public final int getStatus ()
	{
		// Each call reruns the container placement; the returned status is always 0.
		placeAlignedLines ();
		return 0;
	}

	/**
	 * Returns a weighted sum of the color's components.
	 *
	 * @param color
	 *            the color to process.
	 * @return the weight for the given color.
	 */
	private static int colorWeight (final Color color)
	{
		final int red = color.getRed ();
		final int green = color.getGreen ();
		final int blue = color.getBlue ();

		// Red, green and blue are weighted 2, 3 and 2, so pure red gives 510 and white gives 1785.
		return red + red + green + green + green + blue + blue;
	}

	/**
	 * Returns true if glyph b immediately follows glyph a.
	 *
	 * @return true if b immediately follows a, false otherwise
	 */
	static boolean isNextLine (final Glyph a, final Glyph b)
	{
		// Only the end values are compared: ends of 7 and 8 give true, and ends of 7 and 9 give
		// false.
		return a.getEnd () == b.getEnd () - 1;
	}

	/**
	 * Holds only LineJoiner instances, which resolveLayout casts back.
	 */
	private List pendingItems = new ArrayList ();
	/**
	 * StyledTextRuns appended by LineJoiner.flushGroup and returned as they are by getBlocks and
	 * groupIterator.
	 */
	List groups = new ArrayList ();
	/**
	 * TextChunks for every flushed line, in the order the groups were flushed.
	 */
	List lines = new ArrayList ();
	/**
	 * Maps a preceding glyph to the glyph it links to until resolveLayout runs, and a child chunk
	 * to its parent chunk afterwards.
	 */
	Map affinities;
	private Map mustRespectAffinities;
    StyledAttributes attributes;

	/**
	 * Returns true if the specified glyphs have a required affinity.
	 **/
	final boolean hasAffinity (final Glyph a, final Glyph b)
	{
		// The required successor is compared by reference, so an equal but different glyph does
		// not count.
		return mustRespectAffinities.get (a) == b;
	}

	private void placeAlignedLines ()
	{
		final List extras = attributes.getExtraList();

		for (final Iterator it = attributes.getCellList().iterator(); it.hasNext();)
		{
			final EdgeSource container = (EdgeSource)it.next();
			// A cell whose bottom edge has an empty bounding box is taken out of the cell list and
			// its container is moved to extras; removal goes through the iterator so the loop
			// stays valid.
			if (container.getBottomEdge().getBounds2D().isEmpty())
			{
				extras.add (container.getContainer());
				it.remove();
			}
		}

		for (final Iterator containerIt = extras.iterator() ; containerIt.hasNext() ;)
		{
			final SegmentContainer container = (SegmentContainer) containerIt.next();
			final Rectangle containerBounds = container.getBounds();

			StyledTextRun bestGroup = null;
			int bestOverlap = 0;
			for (final Iterator groupIt = groupIterator(); groupIt.hasNext();)
			{
				final StyledTextRun group = (StyledTextRun)groupIt.next();
				// Runs reporting isValid are skipped; only the others compete for the container.
				if (group.isValid ()) continue;

				final Rectangle groupBounds = group.getBounds();
				final Rectangle overlap = containerBounds.intersection (groupBounds);
				if (overlap.isEmpty ()) continue;

				final int pixelOverlap = overlap.width*overlap.height;
				if (pixelOverlap > bestOverlap)
				{
					// A better overlap is accepted only while the container is less than a twelfth
					// of the run's width wider than the run. For a run 120 wide the difference
					// must stay below 10, so a container 125 wide qualifies and one 130 wide does
					// not; narrower containers always pass.
					final int groupDiff = containerBounds.width - groupBounds.width;
					if (groupDiff < groupBounds.width/12)
					{
						bestGroup = group;
						bestOverlap = pixelOverlap;
					}
				}
			}

			if (bestGroup != null)
			{
				boolean containsLine = false;
				for (final Iterator segmentIt = bestGroup.segmentIterator (); segmentIt.hasNext ();)
				{
					final TextChunk segment = (TextChunk) segmentIt.next();
					// Only segments the container reports as contained are added. A container that
					// gains at least one segment is dropped from extras, and the rest stay.
					if (container.containsSegment (segment))
					{
						container.addSegment (segment);
						containsLine = true;
					}
				}

				if (containsLine)
					containerIt.remove ();
			}
		}

	}

}
