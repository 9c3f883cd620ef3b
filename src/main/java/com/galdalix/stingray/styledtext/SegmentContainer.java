/*
 * A clearable, bounded holder of text chunks that can add chunks and test whether it holds one.
 */
package com.galdalix.stingray.styledtext;

import java.awt.Rectangle;

public interface SegmentContainer extends Clearable
{
	Rectangle getBounds();
	
	void addSegment(TextChunk seg);
	boolean containsSegment(TextChunk seg);
	void clear();
}
