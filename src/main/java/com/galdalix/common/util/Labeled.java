package com.galdalix.common.util;

/**
 * Exhibits access to a label and its kind.
 */

public interface Labeled
{
	/**
	 * Shared int constants that implementers can use without qualification.
	 */
	int MODE_ZERO = 0;

    int MODE_ONE = 1;

    int MODE_TWO = 2;
    
	String getLabel();

    int getKind();
}
