/*
 * Row counterpart of the column result: wraps a finished FastPendingRowList as a RowList whose add
 * and remove throw InvalidParameterException.
 */
package com.galdalix.stingray.styledtext.internal;

import java.security.InvalidParameterException;

import com.galdalix.stingray.styledtext.RowList;

public class ImmutableRowList extends RowList implements PlacementStrategy
{
	@Override
	public void add(final LayoutItemMarker newNode) {
		throw new InvalidParameterException(getClass().getName() + " is immutable.");
	}

	@Override
	public void remove(final LayoutItemMarker node) {
		throw new InvalidParameterException(getClass().getName() + " is immutable.");
	}

	@Override
	public Flagged place(final LayoutItemMarker leadNode, final float proposal) {
		// Always null, so no item is ever placed in this list.
		return null;
	}

	public Object getLayoutData() {
		return null;
	}

	public ImmutableRowList() {
	}

	/**
	 * PendingRowSystem builds one of these from the rows it chooses for a table.
	 */
	public ImmutableRowList(final FastPendingRowList rowList) {
		super(rowList);
	}
}
