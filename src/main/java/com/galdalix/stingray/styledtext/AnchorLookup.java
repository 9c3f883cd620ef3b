/*
 * Lets callers fetch the anchor registered at a character position.
 */
package com.galdalix.stingray.styledtext;

public interface AnchorLookup
{
	Anchor getAnchor(int pos);
}
