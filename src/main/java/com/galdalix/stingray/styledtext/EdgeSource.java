/*
 * Exposes a top and a bottom edge as integer lines, plus an associated segment container.
 */
package com.galdalix.stingray.styledtext;

import com.galdalix.awt.geom.IntLine;

public interface EdgeSource
{
	IntLine getTopEdge();
	IntLine getBottomEdge();
	
	SegmentContainer getContainer();
}
