package com.galdalix.stingray.styledtext;

/**
 * Something that releases what it collected.
 */
public interface Clearable
{
	void clear();
}
