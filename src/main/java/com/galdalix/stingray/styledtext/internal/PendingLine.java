package com.galdalix.stingray.styledtext.internal;

import com.galdalix.stingray.styledtext.Glyph;

/**
 * An internal wrapper that lets us add lines to layout systems.
 *
 * @see LayoutItemMarker
 */
class PendingLine implements LayoutItemMarker
{
	/**
	 * Wraps one glyph. LineJoiner reads the glyph field directly.
	 */
	PendingLine (final Glyph r)
	{
		glyph = r;
	}

	Glyph glyph;
}
