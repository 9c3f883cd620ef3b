/*
 * Wraps another lookup and adds a fixed offset to every queried position before delegating, e.g.
 * offset 100 turns position 5 into 105.
 */
package com.galdalix.stingray.styledtext;

public class OffsetAnchorLookup implements AnchorLookup
{
	private AnchorLookup delegate;
	private int offset;
	
	
	public OffsetAnchorLookup(AnchorLookup delegate, int offset) {
		this.delegate = delegate;
		this.offset = offset;
	}
	
	
	@Override
	public final Anchor getAnchor(int pos) {
		return delegate.getAnchor(pos + offset);
	}
}
