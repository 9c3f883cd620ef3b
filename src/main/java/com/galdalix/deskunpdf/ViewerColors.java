/*
 * Shared background colors for viewer panes: a dark gray and a near-white.
 */
package com.galdalix.deskunpdf;

import java.awt.Color;

public class ViewerColors
{
	private ViewerColors()
	{
	}
	public static final Color darkBackground = new Color(32, 32, 32);
	public static final Color lightBackground = new Color(245, 245, 245);
}
