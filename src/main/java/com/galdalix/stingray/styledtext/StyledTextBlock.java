/*
 * Collects runs in order and keeps derived views of them: bounds grown by appendRun, a map from
 * each chunk's glyph content to its chunk, and a flag that turns false once any run is invalid.
 * Run bounds, glyph bounds and layout type are computed lazily on first request and cached, so
 * runs added afterwards do not change them. With linkRuns set, each added chunk is pointed back at
 * this block through setLayout.
 */
package com.galdalix.stingray.styledtext;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javolution.text.TextBuilder;
import javolution.util.FastMap;

/**
 * A wrapper around a <code>List</code> of <code>StyledTextRun</code>s.
 * This object keeps track of a list of runs, its layout area on the page,
 * and the text chunks contained in the runs that it contains.
 */
public class StyledTextBlock implements Bounded
{
	/**
	 * Both caches are filled on first request and never reset. The first skips later runs whose
	 * glyph bounds are empty; the second includes them.
	 */
	private Rectangle2D.Double glyphBounds;
	private Rectangle2D.Double allGlyphBounds;

	private int layoutType = -1;
	
	private boolean linkRuns;
	

	public StyledTextBlock(boolean linkRuns) {
		this.linkRuns = linkRuns;
	}
	
	
	public final int getRunCount() {
		return runs.size();
	}
	
	public final StyledTextRun getFirstRun() {
		return (StyledTextRun) runs.get(0);
	}
	
	public final StyledTextRun getLastRun() {
		return (StyledTextRun) runs.get(runs.size() - 1);
	}
	
		
	public final Iterator runIterator() {
		return runs.iterator();
	}
	
	
	public final boolean hasEntry(TextChunk chunk) {
		// True if some added chunk had content equal to this chunk's, since the map is keyed by
		// glyph content.
		return anchors.containsKey(chunk.getContent());
	}
	
	
	/**
	 * Adds sep before a run's text only when the buffer is non-empty and doesn't already end in
	 * sep, e.g. runs "ab " and "cd" with ' ' give "ab cd", and so do "ab" and "cd". Returns the
	 * builder itself.
	 */
	public final CharSequence joinText(char sep) {
		TextBuilder buf = new TextBuilder();
		
		for (Iterator i = runIterator(); i.hasNext();) {
			if (buf.length() > 0 && buf.charAt(buf.length()-1) != sep) {
				buf.append(sep);
			}
			
			buf.append(((StyledTextRun) i.next()).getText());
		}
		
		return buf;
	}
	
	
	public final boolean isAllValid() {
		return allValid;
	}
	
	
	/**
	 * Appends a run to the list of runs contained in this block.
	 * 
	 * @param  run  the run to append
	 */
	public final void addRun(StyledTextRun run) {
		runs.add(run);
		allValid = allValid && run.isValid();
		
		// Retrieve any entries from the run, and cache them locally
		for (Iterator i = run.segmentIterator(); i.hasNext();) {
			TextChunk chunk = (TextChunk) i.next();
			
			if (linkRuns) {
				chunk.setLayout(this);
			}
			
			// A later chunk with equal content replaces the earlier one in the map.
			anchors.put(chunk.getContent(), chunk);
		}
	}
	
	/**
	 * Cached after the first non-null result. With no runs it stays null and is recomputed on each
	 * call.
	 */
	public Rectangle getRunBounds() {
		if (runBounds == null) {
			runBounds = computeRunBounds();
		}
		
		return runBounds;
	}
	
	private Rectangle computeRunBounds() {
		Rectangle bounds = null;
		
		for (int i = 0; i < runs.size(); ++i) {
			StyledTextRun run = (StyledTextRun) runs.get(i);
			Rectangle runBounds = run.getBounds();
			
			if (bounds == null) {
				bounds = runBounds;
			} else {
				bounds = bounds.union(runBounds);
			}
		}
		
		return bounds;
	}
	
	
	/**
	 * The first rectangle is adopted as it is, by reference and even if empty. After that,
	 * rectangles with non-positive width or height are ignored; e.g. (0,0,10,5) followed by
	 * (8,3,6,4) gives (0,0,14,7).
	 */
	public final void expandBounds(Rectangle rect) {
		if (bounds == null) {
			bounds = rect;
		} else {
			if (rect.width > 0 && rect.height > 0) {
				bounds = bounds.union(rect);
			}
		}
	}
	
	/**
	 * Appends a run to the list of runs contained in this block, expanding the
	 * block's bounds by the run's bounds without its trailing space.
	 * 
	 * @param  run  the run to append
	 */
	public final void appendRun(StyledTextRun run) {
		Rectangle bounds = (Rectangle) run.getBounds().clone();
		// The compound assignment truncates to int, so width 50 with a trailing space of 4.6
		// becomes 45.
		bounds.width -= run.getTrailingSpaceWidth();
		
		expandBounds(bounds);
		
		addRun(run);
	}
	
	
	public final void appendBlock(StyledTextBlock block) {
		for (Iterator i = block.runIterator(); i.hasNext();) {
			appendRun((StyledTextRun) i.next());
		}
	}
	
	public final void flush() {
	}
	
	
	@Override
	public final Rectangle getBounds() {
		// Returns the live field, which is null until expandBounds has run; shiftY and any caller
		// that mutates the result change the block's bounds.
		return bounds;
	}
	
	/**
	 * Returns a copy so callers can't alter the cache. A block with no runs yields null, and the
	 * clone then throws NullPointerException.
	 */
	public Rectangle2D.Double getGlyphBounds() {
		if (glyphBounds == null) {
			glyphBounds = computeGlyphBounds();
		}
		
		return (Rectangle2D.Double) glyphBounds.clone();
	}
	
	private Rectangle2D.Double computeGlyphBounds() {
		Rectangle2D.Double bounds = null;
		
		for (int i = 0; i < runs.size(); ++i) {
			StyledTextRun run = (StyledTextRun) runs.get(i);
			Rectangle2D.Double runBounds = run.getGlyphBounds();
			
			if (bounds == null) {
				bounds = runBounds;
			} else {
				if (runBounds.width > 0 && runBounds.height > 0) {
					bounds = (Rectangle2D.Double) bounds.createUnion(runBounds);
				}
			}
		}
		
		return bounds;
	}

	public Rectangle2D.Double getAllGlyphBounds() {
		if (allGlyphBounds == null) {
			allGlyphBounds = computeAllGlyphBounds();
		}
		
		return (Rectangle2D.Double) allGlyphBounds.clone();
	}
	
	private Rectangle2D.Double computeAllGlyphBounds() {
		Rectangle2D.Double bounds = null;
		
		for (int i = 0; i < runs.size(); ++i) {
			StyledTextRun run = (StyledTextRun) runs.get(i);
			Rectangle2D.Double runBounds = run.getGlyphBounds();
			
			if (bounds == null) {
				bounds = runBounds;
			} else {
				bounds = (Rectangle2D.Double) bounds.createUnion(runBounds);
			}
		}
		
		return bounds;
	}
	
	/**
	 * Renders a human-readable form of the block, typically used for debugging.
	 */
	@Override
	public final String toString() {
		TextBuilder buf = new TextBuilder();
		
		buf.append("[StyledTextBlock: " + getBounds() + "\n");
		
		for (Iterator i = runIterator(); i.hasNext();) {
			buf.append((StyledTextRun) i.next());
			buf.append('\n');
		}
		
		buf.append("]");
		
		return buf.toString();
	}
	
	
	/**
	 * Classifies the layout of the runs from the gaps between each run and the
	 * left and right edges of the block; the result is cached.
	 * 
	 * @return one of the <code>LAYOUT_</code> constants
	 */
	public int getLayoutType() {
		if (layoutType  == LAYOUT_UNDEFINED) {
			layoutType = classifyLayout();
		}
		
		return layoutType;
	}
	
	/**
	 * Measures each run's gap from the block's left edge and its gap to the block's right edge,
	 * clamped at zero, then sorts both lists and drops the lowest and highest 30 percent (3 from
	 * each end for 10 runs). Each gap sum is divided by the block width times the kept count, and
	 * again by the run count. The results are compared with epsilon and, if neither side is near
	 * zero, their ratio is checked against xTol. Example: width 100 with runs spanning 0–100 and
	 * 0–60 gives lFrac 0 and rFrac 0.1, so LAYOUT_LEFT.
	 */
	private int classifyLayout() {
		int result = LAYOUT_SPREAD;
		double xTol = 0.15;
		double epsilon = 0.00155185;
		Rectangle bounds = getBounds();
		
		int lstart = bounds.x;
		// Holds the block width, which is added once per kept run to form the denominator.
		int rstart = bounds.width;
		int rend = lstart + bounds.width;
		int tot = 0, sum = 0, rSum = 0;
		
		if (runs.size() < 2) {
			return result;
		}
		
		ArrayList lSet = new ArrayList();
		ArrayList rSet = new ArrayList();
		
		for (int i = 0; i < runs.size(); ++i) {
			Rectangle runBounds = ((StyledTextRun) runs.get(i)).getBounds(); 
			
			int rStart = (int) runBounds.x;
			int rEnd = rStart + (int) runBounds.width;
			
			int lDelta = Math.max(rStart - lstart, 0);
			int rDelta = Math.max(rend - rEnd, 0);
			
			lSet.add(new Integer(lDelta));
			rSet.add(new Integer(rDelta));
		}
		
		Collections.sort(lSet);
		Collections.sort(rSet);
		
		// trim outlying values
		int k = (int) (0.3 * runs.size());
		
		while (k > 0) {
			k--;
			
			lSet.remove(0);
			lSet.remove(lSet.size() - 1);
			
			rSet.remove(0);
			rSet.remove(rSet.size() - 1);
		}
		
		for (int i = 0; i < lSet.size(); ++i) {
			((StyledTextRun) runs.get(i)).getBounds();
			
			sum += ((Integer) lSet.get(i)).intValue();
			rSum += ((Integer) rSet.get(i)).intValue();
			tot += rstart;
		}
		
		double lFrac = (double) sum / tot / runs.size();
		double rFrac = (double) rSum / tot / runs.size();
		
		double ratio = Math.abs(1 - lFrac / rFrac);
		
		// Near-zero gaps on both sides give LAYOUT_CENTER; a near-zero gap on one side only
		// selects that side.
		if (lFrac < epsilon) {
			if (rFrac < epsilon) {
				result = LAYOUT_CENTER;
			} else {
				result = LAYOUT_LEFT;
			}
		} else if (rFrac < epsilon) {
			result = LAYOUT_RIGHT;
		} else {
			if (ratio < xTol) {
				result = LAYOUT_NONE;
			} else {
				result = LAYOUT_SPREAD;
			}
		}
		
		return result;
	}
	
	
	/**
	 * Grown only through expandBounds; addRun on its own leaves it unchanged.
	 */
	private Rectangle bounds = null;
	private Rectangle runBounds;
	
	private List runs = new ArrayList();
	private Map anchors = new FastMap();
	
	private boolean allValid = true;


	public static final int LAYOUT_UNDEFINED = -1;
	public static final int LAYOUT_NONE = 0;
	public static final int LAYOUT_LEFT = 1;
	public static final int LAYOUT_RIGHT = 2;
	public static final int LAYOUT_CENTER = 3;
	public static final int LAYOUT_SPREAD = 4;
	
	
	/**
	 * Moves the live bounds in place. Cached run and glyph bounds are not shifted, and null bounds
	 * throw NullPointerException.
	 */
	public void shiftY(int shift) {
		bounds.y += shift;
	}

}
