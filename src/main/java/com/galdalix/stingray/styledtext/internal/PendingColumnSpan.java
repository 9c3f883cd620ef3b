/*
 * A StyledRow over the range start to end of a table, which PendingRowSystem uses as one scored
 * row span.
 */
package com.galdalix.stingray.styledtext.internal;

import com.galdalix.stingray.styledtext.StyledRow;
import com.galdalix.stingray.styledtext.StyledTable;

public class PendingColumnSpan extends StyledRow
{
	public PendingColumnSpan(final StyledTable table, final int start, final int end) {
		super(table, start, end);
	}
}
