/*
 * Callback handed a laid-out page as a sorted element list.
 */
package com.galdalix.stingray.styledtext;

public interface LayoutListener
{
	void accept(SortedElementList page);
}
