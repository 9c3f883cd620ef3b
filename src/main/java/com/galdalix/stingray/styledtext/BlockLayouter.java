/*
 * Lays out blocks, with given attributes and scale, into a sorted element list.
 */
package com.galdalix.stingray.styledtext;

import java.util.List;

public interface BlockLayouter
{
	SortedElementList layout(List blocks, StyledAttributes tokens, float scale);
}
