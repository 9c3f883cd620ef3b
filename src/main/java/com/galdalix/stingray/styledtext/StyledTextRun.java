/*
 * Gathers text chunks and a covering rectangle for one run of text. freeze then stops both from
 * changing and records the width of a trailing space. Segments and bounds must be added before
 * freeze, since both adders throw IllegalStateException afterwards. The joined text and the glyph
 * rectangle are each worked out on first request and cached.
 */
package com.galdalix.stingray.styledtext;

import com.galdalix.common.util.Utils;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javolution.text.TextBuilder;

/**
 * A "run" is a list of text segments with the bounds they cover.
 * Once frozen, no further segments or bounds may be added.
 */
public class StyledTextRun
{
	private Rectangle2D.Double glyphBounds;

	public static final int TYPE_NORMAL = 0;
	
	public static final int TYPE_BOLD = 1;
	
	public static final int TYPE_ITALIC = 2;
	
	public static final int TYPE_UNDERLINE = 3;

	private int order, id, lineNumber;
	private float trailingSpaceWidth;
	
	
	public StyledTextRun(int id, int lineNumber) {
		this.id = id;
		this.lineNumber = lineNumber;
	}
	
	
	/**
	 * Needs at least one expandBounds call first, since bounds starts null; the copy keeps callers
	 * from changing the run's rectangle.
	 */
	public final Rectangle getBounds() {
		return (Rectangle) bounds.clone();
	}
	
	public final int getId() {
		return id;
	}
	
	public final int getLineNumber() {
		return lineNumber;
	}
	
	public final float getTrailingSpaceWidth() {
		return trailingSpaceWidth;
	}
	
	public final int getOrder() {
		return order;
	}
	
	public final int getSegmentCount() {
		return segments.size();
	}
	
	/**
	 * This and getLastSegment throw IndexOutOfBoundsException on a run with no segments.
	 */
	public final TextChunk getFirstSegment() {
		return (TextChunk) segments.get(0);
	}
	
	public final TextChunk getLastSegment() {
		return (TextChunk) segments.get(segments.size() - 1);
	}
	
	
	public final Iterator segmentIterator() {
		return segments.iterator();
	}
	
	
	public final boolean isValid() {
		return valid;
	}
	
	
	/**
	 * Joins each segment's source in order and caches it, so segments added after the first call
	 * don't appear.
	 */
	public final CharSequence getText() {
		if (text == null) {
			TextBuilder buf = TextBuilder.newInstance();
			
			for (Iterator i = segmentIterator(); i.hasNext();) {
				TextChunk seg = (TextChunk) i.next();
				buf.append(seg.getContent().getSource());
			}
						
			text = buf.toString();
			TextBuilder.recycle(buf);
		}
		
		return text;
	}
	
	
	public final void setOrder(int order) {
		this.order = order;
	}

	
	public final void addSegment(TextChunk seg) {
		if (frozen) {
			throw new IllegalStateException("Frozen");
		}

		segments.add(seg);
		
		valid = valid && seg.isBlank();
	}
	
	/**
	 * Returns a copy of the cached rectangle; with no segments the result stays null and is
	 * recomputed on each call.
	 */
	public Rectangle2D.Double getGlyphBounds() {
		if (glyphBounds == null) {
			glyphBounds = computeGlyphBounds();
		}
		
		return glyphBounds == null ? null : (Rectangle2D.Double) glyphBounds.clone();
	}
	
	private Rectangle2D.Double computeGlyphBounds() {
		Rectangle2D.Double bounds = null;
		
		for (Iterator i = segmentIterator(); i.hasNext();) {
			TextChunk seg = (TextChunk) i.next();
			Rectangle2D.Double segBounds = new Rectangle2D.Double(seg.getContent().getAscent(), seg.getContent().getDescent(), seg.getContent().getCharWidth(), seg.getContent().getKerning(0));
			
			if (bounds == null) {
				bounds = segBounds;
			} else {
				bounds = (Rectangle2D.Double) bounds.createUnion(segBounds);
			}
		}
		
		return bounds;
	}

	
	/**
	 * Expands the rectangular region comprised by the run.
	 * 
	 * @param  rect  the rectangle to add to the run's original bounds
	 */
	public final void expandBounds(Rectangle rect) {
		if (frozen) {
			throw new IllegalStateException("Frozen");
		}
		
		// The first rectangle is kept as given, not copied; each later one yields a new union
		// rectangle.
		if (bounds == null) {
			bounds = rect;
		} else {
			bounds = bounds.union(rect);
		}
	}
	
	
	/**
	 * An empty run is still frozen and keeps a trailing space width of zero.
	 */
	public final void freeze() {
		frozen = true;
		
		if (segments.size() == 0) {
			return;
		}
		
		Glyph seg = getLastSegment().getContent();
		
		// Only a space as the last character of the last segment counts, measured over one
		// character: for "abcd " the offset is 4, range 4 to 5.
		if (Utils.endsWith(seg.getText(), ' ')) {
			int offset = seg.getText().length()-1;
			trailingSpaceWidth = GlyphMetrics.getWidth(seg, offset, offset+1);
		}
	}
	
	
	/**
	 * Needs at least one segment and set bounds, else getFirstSegment or getBounds throws.
	 */
	@Override
	public final String toString() {
		return "[StyledTextRun: (" + getFirstSegment().getContent().getEnd() + ": " + getBounds() + "): " + getText() + "]";
	}
	
	
	private Rectangle bounds = null;
	List segments = new ArrayList();
	private boolean frozen;
	
	private boolean valid = true;
	private CharSequence text;
}
