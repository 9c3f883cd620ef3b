/*
 * Stores anchors in a javolution map keyed by integer position and answers lookups from it.
 * Putting a second anchor at the same position replaces the first.
 */
package com.galdalix.stingray.styledtext;

import com.galdalix.common.util.Utils;

import java.util.Map;

import javolution.util.FastMap;

public class AnchorMap implements AnchorLookup
{
	public final void putAnchor(Anchor anchor, int pos) {
		anchors.put(pos, anchor);
	}
	
	
	public final void clear() {
		Utils.clearMap(anchors);	
	}
	
	
	@Override
	public final Anchor getAnchor(int pos) {
		return (Anchor) anchors.get(pos);
	}
	
	
	private Map anchors = new FastMap();
}
