package com.galdalix.stingray.styledtext.internal;

import java.util.ArrayList;
import java.util.List;

import javolution.text.TextBuilder;

import com.galdalix.common.util.Utils;
import com.galdalix.stingray.styledtext.Glyph;
import com.galdalix.stingray.styledtext.GlyphMetrics;
import com.galdalix.stingray.styledtext.StyledTextRun;
import com.galdalix.stingray.styledtext.TextChunk;

/**
 * Collects the pending lines of one group and decides which further lines join it.
 */
class LineJoiner implements PlacementStrategy
{
	/**
	 * Starts with no gap limit. maxGap grows with each added line.
	 */
	LineJoiner (final AffinitySystem owner)
	{
		this.owner = owner;
		members = new ArrayList ();
		spacing = 1.00f;
		lineHeightFactor = 4.50f;
	}

	@Override
	public final void add (final LayoutItemMarker item)
	{
		final Glyph currentRaster = ((PendingLine)item).glyph;

		// add glyph to the list
		members.add (item);

		// place compares candidates against these values, which come from the newest member.
		lastBaseline = currentRaster.getAscent () + currentRaster.getCharWidth ();
		lastX = currentRaster.getDescent ();
		// Never shrinks. It is 0.9 times the tallest line added so far, so heights 10 then 20 give
		// 18.
		maxGap = Math.max (currentRaster.getLineHeight () * 0.9f, maxGap);

		previousLine = currentRaster;
		// Cleared so sameRowAs compares against the line just added.
		currentLine = null;

		// Store this information for later:
		lastFontSize = currentRaster.getSpaceWidth ();
	}

	@Override
	public final void remove (final LayoutItemMarker item)
	{
		// Leaves members unchanged. It only sets the glyph that sameRowAs compares against until
		// the next add.
		currentLine = ((PendingLine)item).glyph;
	}

	@Override
	public final Flagged place (final LayoutItemMarker item, final float fontSizeMultiple)
	{
		final Glyph currentRaster = ((PendingLine)item).glyph;
		final float currentBaseline = currentRaster.getAscent ();
		final float currentX = currentRaster.getDescent ();
		final float gap = Math.abs (currentX - lastX);


		// if the gaps are too far apart to be worth considering defer immediately.
		if (gap >= maxGap) return Affinity.noAffinity;

		final float linespace = (previousLine.getSpaceWidth () + currentRaster.getSpaceWidth ()) / 2f;

		// Falls from 1 at zero gap to 0 at maxGap. For example, gap 6 with maxGap 18 gives about
		// 0.667.
		final float k = (float) (maxGap - gap) / (float) maxGap;

		// far away along the line with little overlap across it
		if ((Math.abs (currentBaseline - lastBaseline) > 13.33f * linespace) && (k < 0.53333f))
		{
			// most likely we are starting a new column. Reject any further affinities.
			return Affinity.noAffinity;
		}

		// The small tolerance keeps a candidate at the same position within reach despite float
		// rounding.
		boolean withinReach = currentBaseline >= lastBaseline - 0.001f;

		// The current line starts before the end of the previous one
		if (!withinReach)
		{
			// Find the overlapping characters on both sides.
			if (sameRowAs (currentRaster))
			{
				// Rejects a candidate whose extent ends more than 0.01 before the previous line
				// starts.
				if (currentRaster.getAscent () + currentRaster.getCharWidth () + 0.01f < previousLine.getAscent ())
				{
					return Affinity.noAffinity;
				}

				TextBuilder previousSegment = TextBuilder.newInstance ();
				TextBuilder currentSegment = TextBuilder.newInstance ();

				// build the current segment we would like to extract
				{
					// begin with the given as the minimum amount to merge with the previous
					float minw = lastBaseline - currentBaseline;
					float d = minw;
					// stop once the remaining overlap is below this part of the space width
					float th = currentRaster.getSpaceWidth ();
					th = th * TRIM_RATIO;
					// Takes leading characters while overlap remains above TRIM_RATIO of the space
					// width. It stops at a character wider than the remaining overlap allows. For
					// example, space 6 gives a threshold of 3.2, and overlap 10 with widths of 5
					// takes two characters.
					for (int r = 0, len = currentRaster.getSource ().length () ; (r < len)
						&& (d > th) ; r++)
					{
						final float w = GlyphMetrics.getWidth (currentRaster, r);

						// enough to merge this character?
						if (d < w * MAX_TRIM_RATIO)
						{
							break;
						}

						d -= w;
						currentSegment.append (currentRaster.getSource ().charAt (r));
					}
				}

				// build the previous segment you would like to extract
				{
					// begin with the given as the minimum amount to merge with the current
					float minw = lastBaseline - currentBaseline;
					float d = minw;
					// stop once the remaining overlap is below this part of the space width
					float th = previousLine.getSpaceWidth ();
					th = th * TRIM_RATIO;
					// Mirrors the loop above from the previous line's last character backwards.
					for (int r = previousLine.getSource ().length () - 1 ; (r >= 0) && (d > th) ; r--)
					{
						final float w = GlyphMetrics.getWidth (previousLine, r);

						// enough to merge this character?
						if (d < w * MAX_TRIM_RATIO)
						{
							break;
						}

						d -= w;
						previousSegment.append (previousLine.getSource ().charAt (r));
					}
				}

				previousSegment.reverse (); // we built it backwards

				final boolean currentSegmentValid = currentSegment.length () > 0;
				final boolean previousSegmentValid = previousSegment.length () > 0;

				if (previousSegmentValid && !currentSegmentValid)
				{
					// only the previous line overlaps: remove the overlapping text from it
					if (Utils.isBlank (previousSegment))
					{
						previousLine.removeAt (previousSegment.length ());
					}
				}
				else if (!previousSegmentValid && currentSegmentValid)
				{
					// only the current line overlaps: remove the overlapping text from it
					if (Utils.isBlank (currentSegment))
					{
						currentRaster.setStyle (currentSegment.length ());
					}
				}
				else if (previousSegmentValid && currentSegmentValid)
				{
					// both lines overlap: trim the blank side, else the previous line
					if (Utils.isBlank (previousSegment))
					{
						previousLine.removeAt (previousSegment.length ());
					}
					else if (Utils.isBlank (currentSegment))
					{
						currentRaster.setStyle (currentSegment.length ());
					}
					else
					{
						previousLine.removeAt (previousSegment.length ());
					}
				}

				// Both pooled builders go back to the pool before this branch returns.
				TextBuilder.recycle (previousSegment);
				TextBuilder.recycle (currentSegment);

				return Affinity.weakAffinity;
			}
			else
			{
				return Affinity.noAffinity;
			}
		}

		if (withinReach)
		{
			// For example, linespace 6 accepts a step under 2 as the same position.
			if (currentBaseline - lastBaseline < linespace / 3.00f)
			{
				// small differences are accepted for the next line
				if (sameRowAs (currentRaster))
				{
					return Affinity.weakAffinity;
				}
			}
			else
			{
				// for larger gaps, compare against the space width scaled by the multiple
				float minViableSpacing = currentRaster.getSpaceWidth ();
				// Once a line has been added with a positive space width, the larger of the two
				// widths sets the spacing.
				if (lastFontSize > 0f)
				{
					minViableSpacing = Math.max (minViableSpacing, lastFontSize);
				}
				final float k3 = minViableSpacing * fontSizeMultiple;
				if (sameRowAs (currentRaster))
				{
					// if close enough above?
					final int PIXEL_PAD = 2;
					double r = 5.00f;
					// (x | 2) == 2 holds only for 0 or 2. In those cases the looser reach shrinks
					// from 5 to 2 times k3.
					if ((owner.attributes.getFirstRow () | 2) == 2) r = 2.00f;
					// Joins on a step under k3, on a required affinity, or on a step under r * k3
					// with descents at most 2 pixels apart.
					boolean closeEnough_1 = (currentBaseline - lastBaseline < k3) ||
													owner.hasAffinity (previousLine, currentRaster) ||
													((currentBaseline - lastBaseline < k3 * r) && (Math.abs (currentRaster.getDescent () - previousLine.getDescent ()) <= PIXEL_PAD));
					if (closeEnough_1)
					{
						// if words don't end in space we will make them end in space from here on out.
						if (!(Utils.endsWith (previousLine.getSource (), ' ')))
						{
							// The appended space takes the baseline step as its width.
							previousLine.insertText (previousLine.getSource ().length (), " ", (currentBaseline - lastBaseline));
						}

						return Affinity.weakAffinity;
					}
					else
					{
						// Rejected lines on the same row are recorded as an affinity.
						// resolveLayout turns these into chunk parent links.
						owner.affinities.put (previousLine, currentRaster);
					}
				}
			}
		}

		return Affinity.noAffinity;
	}

	/**
	 * Builds the text run for the lines of this group and hands its chunks and the run
	 * to the owner.
	 */
	final void flushGroup ()
	{
		// An empty group produces no run.
		if (members.size () == 0) return;

		StyledTextRun result = null;
		for (int i = 0 ; i < members.size () ; i++)
		{
			final Glyph glyph = ((PendingLine) members.get (i)).glyph;
			final TextChunk seg = new TextChunk (glyph);
			if (result == null)
			{
				// The run is positioned from the first member, with ascent and descent truncated
				// to int.
				result = new StyledTextRun ((int) glyph.getAscent (), (int) (glyph.getDescent ()));
			}
			result.addSegment (seg);
			owner.lines.add (seg);
			// Grows only by the part of the paint bounds inside the glyph bounds.
			result.expandBounds (glyph.getPaintBounds (). intersection (glyph.getBounds()));
		}

		if (result != null)
		{
			// Frozen before the owner can reach it through groups.
			result.freeze ();
			owner.groups.add (result);
		}
	}

	private boolean sameRowAs (Glyph raster)
	{
		// Uses the glyph recorded by remove if there is one, otherwise the last added line.
		return AffinitySystem.isNextLine (currentLine == null ? previousLine : currentLine, raster);
	}

	private List members;
	private float spacing;
	private float lineHeightFactor;
	private float lastBaseline;
	private float lastX;
	private float maxGap;
	private float lastFontSize;
	private Glyph previousLine;
	private Glyph currentLine;

	final AffinitySystem owner;

	private static final float	TRIM_RATIO				= 0.53333f;
	private static final float	MAX_TRIM_RATIO			= 0.66667f;
}
