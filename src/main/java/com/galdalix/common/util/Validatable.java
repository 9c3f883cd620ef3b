package com.galdalix.common.util;

/**
 * Exhibits self validation behaviour.
 */

public interface Validatable
{
	/**
	 * Returns true when the object's own state passes its checks.
	 */
	boolean isValid();
}
