/*
 * Null-tolerant string helpers for emptiness tests, the first-mismatch index and the tail where
 * two strings differ, literal replace-all, and edit distance.
 */
package com.galdalix.common.util;

/**
 * Utility methods for strings.
 */

public class StringUtils
{
	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str)
	{
		return !isEmpty(str);
	}

	/**
	 * Returns b from the first mismatch on: ("abc", "abxy") gives "xy". Equal strings give EMPTY,
	 * and if one side is null the other is returned.
	 */
	public static String difference(String a, String b)
	{
		if (a == null)
		{
			return b;
		}

		if (b == null)
		{
			return a;
		}

		int index = indexOfDifference(a, b);

		if (index == -1)
		{
			return EMPTY;
		}

		return b.substring(index);
	}

	public static String replaceAll(String src, String fromString,
			String toString)
	{
		int index = 0;

		if (isEmpty(fromString))
		{
			return src;
		}

		// The search resumes after the inserted text, so replacing "a" with "aa" in "aa" gives
		// "aaaa" instead of looping.
		while ((index = src.indexOf(fromString, index)) != -1)
		{
			src = src.substring(0, index) + toString
					+ src.substring(index + fromString.length());
			index += String.valueOf(toString).length();
		}

		return src;
	}

	public static int indexOfDifference(String cs1, String cs2)
	{
		if (cs1 == cs2)
		{
			return -1;
		}

		if (cs1 == null || cs2 == null)
		{
			return 0;
		}

		int i;

		for (i = 0; i < cs1.length() && i < cs2.length(); ++i)
		{
			if (cs1.charAt(i) != cs2.charAt(i))
			{
				break;
			}
		}

		// Running off the end of the shorter string counts as a difference at its length, so
		// ("ab", "abc") gives 2.
		if (i < cs2.length() || i < cs1.length())
		{
			return i;
		}

		return -1;
	}

	public static int levenshteinDistance(String s, String t)
	{
		if (s == null || t == null)
		{
			throw new IllegalArgumentException("Strings must not be null");
		}

		int n = s.length();
		int m = t.length();

		if (n == 0)
		{
			return m;
		}
		else if (m == 0)
		{
			return n;
		}

		// Only two rows of the edit matrix are kept, swapped after each column; "kitten" against
		// "sitting" gives 3.
		int p[] = new int[n + 1];
		int d[] = new int[n + 1];

		for (int i = 0; i <= n; ++i)
		{
			p[i] = i;
		}

		for (int j = 1; j <= m; ++j)
		{
			char t_j = t.charAt(j - 1);
			d[0] = j;

			for (int i = 1; i <= n; ++i)
			{
				int cost = s.charAt(i - 1) == t_j ? 0 : 1;
				d[i] = Math.min(Math.min(d[i - 1] + 1, p[i] + 1), p[i - 1]
						+ cost);
			}

			int[] swap = p;
			p = d;
			d = swap;
		}

		return p[n];
	}

	public final static String EMPTY = "";

	public final static int NOT_FOUND = -1;

	private static final int BUFFER_SIZE = 8 * 1024;

}
