package com.galdalix.awt.font2;

import com.galdalix.common.util.IFonts;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

public class Fonts implements IFonts {
	 
	/**
	 * Case-insensitive match on the family name against fonts read once at class load.
	 */
	public final boolean isNativeFont(String fontName) {
		for(int i = 0; i < FONTS.length; i++) {
			if (FONTS[i].getFamily().equalsIgnoreCase(fontName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Style is ignored.
	 */
	public final boolean isNativeFont(String fontName, int style) {
		return isNativeFont(fontName);
	}
	
	private final static Font[] FONTS;

	static {
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		FONTS = env.getAllFonts();		
	}
	
}
