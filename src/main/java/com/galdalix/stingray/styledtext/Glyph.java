/*
 * Describes one styled piece of text. It exposes font metrics (ascent, descent, leading, line
 * height, space width), placement (position, baseline, bounds, clip and paint bounds), source,
 * font and color, and per-index advance and kerning. It also has mutators that insert or remove
 * text, set spacing, style or level, and restyle a range.
 */
package com.galdalix.stingray.styledtext;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

public interface Glyph
{
	boolean isValid();
	
	float getAscent();
	float getDescent();
	
	float getCharWidth();
	
	float getLeading();
	float getSpaceWidth();
	
	float getLineHeight();
	
	int getIndex();
	
	Point2D getPosition();
	
	float getBaseline();

	CharSequence getText();
	
	Font getFont();
	
	CharSequence getSource();
	
	Color getColor();
	
	Rectangle getBounds();

	float getAdvance(int index);
	float getKerning(int index);
	
	Rectangle getClipBounds();
	Rectangle getPaintBounds();

	int getCharCount();
	
	void setSpacing(int advance);
	
	void insertText(int offset, CharSequence text, float advance);
	void removeAt(int offset);
	
	void setStyle(int style);
	
	int getStart();
	int getEnd();
	
	void setLevel(int level);
	
	void restyle(int start, int end, int style);
}
