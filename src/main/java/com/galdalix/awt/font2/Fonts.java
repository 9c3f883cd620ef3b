/*
 * Tells whether a font family name matches, ignoring case, any font the local graphics environment
 * reported when this class was loaded.
 */
package com.galdalix.awt.font2;

import com.galdalix.common.util.StringFilter;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

public class Fonts implements StringFilter {
	 
	public final boolean accepts(String fontName) {
		for(int i = 0; i < FONTS.length; i++) {
			if (FONTS[i].getFamily().equalsIgnoreCase(fontName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The style is ignored; the family name alone decides.
	 */
	public final boolean accepts(String fontName, int style) {
		return accepts(fontName);
	}
	
	private final static Font[] FONTS;

	static {
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		FONTS = env.getAllFonts();		
	}
	
}
