/*
 * Static width helpers that multiply the glyph's char width by the span length, e.g. 3 chars at
 * 6.5 give 19.5.
 */
package com.galdalix.stingray.styledtext;

public class GlyphMetrics
{
	private GlyphMetrics() {
	}
	
	
	public static float getWidth(Glyph seg, int offset) {
		return getWidth(seg, offset, offset+1);
	}
	
	
	public static float getWidth(Glyph seg, int start, int end) {
		return seg.getCharWidth() * (end - start);
	}
}
