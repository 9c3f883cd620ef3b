/*
 * Accepts a font family name when it matches, ignoring case, the family of any font in the local
 * graphics environment; the overload taking a scale ignores it.
 */
package com.galdalix.awt.font;

import com.galdalix.common.util.StringFilter;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

public class FontLookup implements StringFilter {

  @Override
  public final boolean accepts(final String fontFamilyName) {
    for (int i = 0; i < this.fonts.length; i++) {
      if (this.fonts[i].getFamily().equalsIgnoreCase(fontFamilyName))
        return true;
    }

    return false;
  }

  @Override
  public final boolean accepts(final String fontFamilyName, final int scale) {
    return accepts(fontFamilyName);
  }

  private static final Font[] fonts;

  static {
    // Fonts are listed once, when the class loads, so fonts installed later are not matched.
    fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
  }

}
