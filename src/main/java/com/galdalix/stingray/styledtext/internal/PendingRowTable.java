package com.galdalix.stingray.styledtext.internal;

import com.galdalix.stingray.styledtext.StyledTable;

/**
 * An internal wrapper that lets us add tables to layout systems.
 *
 * @see LayoutItemMarker
 */
class PendingRowTable implements LayoutItemMarker
{
	/**
	 * Wraps one table for the row system. resolveLayout reads the table field directly.
	 */
	PendingRowTable(final StyledTable t) {
		table = t;
	}

	@Override
	public final String toString() {
		return table.toString();
	}

	StyledTable table;
}
