/*
 * Rounds by adding 0.5 and truncating toward zero: 2.5 gives 3, -2.7 gives -2.
 */
package com.galdalix.common.util;

public class Rounding
{
	public static int round(float value)
	{
		return (int) (value + 0.5f);
	}

	public static int round(double value)
	{
		return (int) (value + 0.5);
	}

	private Rounding()
	{
	}

	public static final double EPSILON = 1e-5;

	public static final double NEG_EPSILON = -EPSILON;
}
