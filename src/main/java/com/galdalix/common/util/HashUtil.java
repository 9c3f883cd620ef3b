package com.galdalix.common.util;

import java.lang.reflect.Array;

public final class HashUtil
{

	/**
	 * Initial value for a hash seed before combining with other hash codes.
	 */
	public static final int SEED = 23;

	public static int combine(int seed, boolean item)
	{
		// Each combine is 37 * seed + item and wraps on int overflow. For example, combine(23, 5)
		// gives 856.
		return multiplyBy(seed) + (item ? 1 : 0);
	}

	public static int combine(int seed, char item)
	{
		return multiplyBy(seed) + item;
	}

	public static int combine(int seed, int item)
	{
		return multiplyBy(seed) + item;
	}

	public static int combine(int seed, long item)
	{
		// Folds the high 32 bits into the low 32, the same way Long.hashCode does.
		return multiplyBy(seed) + (int) (item ^ (item >>> 32));
	}

	public static int combine(int seed, float item)
	{
		return combine(seed, Float.floatToIntBits(item));
	}

	public static int combine(int seed, double item)
	{
		return combine(seed, Double.doubleToLongBits(item));
	}

	/**
	 * Note: does not support recursive arrays.
	 */
	public static int combine(int seed, Object item)
	{
		// Arrays are hashed element by element in order, so equal contents give equal codes, and a
		// null counts as 0. Primitive elements are boxed by Array.get and hashed through hashCode.
		int code = seed;

		if (item == null)
		{
			code = combine(code, 0);
		}
		else if (!isArray(item))
		{
			code = combine(code, item.hashCode());
		}
		else
		{
			int length = Array.getLength(item);

			for (int i = 0; i < length; i++)
			{
				code = combine(code, Array.get(item, i)); // recursive call!
			}
		}

		return code;
	}

	/**
	 * Non-instantiable class for static methods only.
	 */
	private HashUtil()
	{
	}

	/** Multiplier for combining into hash codes. */
	private static final int MULTIPLIER = 37;

	private static int multiplyBy(int seed)
	{
		return MULTIPLIER * seed;
	}

	private static boolean isArray(Object o)
	{
		return o.getClass().isArray();
	}
}
