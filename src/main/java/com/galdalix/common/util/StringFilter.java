package com.galdalix.common.util;

/**
 * A filter for strings.
 */

public interface StringFilter
{
	/**
	 * One overload tests a text, the other a kind with an int property.
	 */
	boolean accepts(String text);
	
	boolean accepts(String kind, int property);
}
