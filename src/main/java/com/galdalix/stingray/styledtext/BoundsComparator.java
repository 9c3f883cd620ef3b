package com.galdalix.stingray.styledtext;

import java.awt.Rectangle;
import java.util.Comparator;

final class BoundsComparator implements Comparator
{
	@Override
	public final int compare(Object o1, Object o2) {
		Bounded a = (Bounded) o1;
		Bounded b = (Bounded) o2;
		
		// Both bounds must be non-null.
		Rectangle aBounds = a.getBounds();
		Rectangle bBounds = b.getBounds();
		
		int aRight = (int) (aBounds.x + aBounds.width);
		int aBottom = (int) (aBounds.y + aBounds.height);
		int bRight = (int) (bBounds.x + bBounds.width);
		int bBottom = (int) (bBounds.y + bBounds.height);
		
		// Subtraction can overflow for coordinates far apart. Boxes with equal bottom and right
		// edges compare as 0 even if their left or top differ, so a sorted set keeps only one of
		// them.
		if (aBottom != bBottom) {
			// sorted by bottom margin, ascending order
			return aBottom - bBottom;
		} else {
			// bottom margin is equal, now sorted by right margin, ascending order
			return (aRight - bRight);
		}
	}
}
