/*
 * Orders File objects by modification time, oldest first, returning only -1, 0 or 1.
 */
package com.galdalix.common.util;

import java.io.File;
import java.util.Comparator;

final class LastModifiedComparator implements Comparator
{
	@Override
	public int compare(Object o1, Object o2)
	{
		long diff = ((File)o1).lastModified() - ((File)o2).lastModified();
		return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
	}
}
