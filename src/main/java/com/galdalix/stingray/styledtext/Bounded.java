package com.galdalix.stingray.styledtext;

import java.awt.Rectangle;
import java.util.Comparator;

/**
 * Base for objects that have stuff out on the grid.
 */
public interface Bounded
{
	/**
	 * Shared comparator that orders by bottom edge, then by right edge.
	 */
	public static final Comparator BOUNDS_ORDER = new BoundsComparator();
	
	public Rectangle getBounds();
}
