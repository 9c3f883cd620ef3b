/*
 * Bounded implementation whose bounds are always null.
 */
package com.galdalix.stingray.styledtext;

import java.awt.Rectangle;

public class NullBounded implements Bounded
{
	@Override
	public final Rectangle getBounds() {
		return null;
	}
}
