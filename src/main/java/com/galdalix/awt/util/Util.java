/*
 * Small static helpers for AWT shapes and rectangles, filling Swing combo boxes from classpath
 * text resources, and comparing fonts. Each method works on its arguments alone.
 */
package com.galdalix.awt.util;

import com.galdalix.awt.widget.IComboLabelCreator;
import com.galdalix.common.exception.DDException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JComboBox;

/**
 * This class contains miscellaneous utility functions to support packages in the
 * com.galdalix.awt.* package.
 */
public class Util {
	
	/**
	 * Returns a clone for the listed Shape types. Any other non-null shape is returned as the same
	 * instance, so the caller then shares it.
	 */
	public static Shape copy(Shape src) {
		if (src == null) return src;
		
		if (src instanceof Area) return (Shape)((Area)src).clone();
		if (src instanceof Rectangle) return (Shape) ((Rectangle)src).clone();
		if (src instanceof RectangularShape) return (Shape) ((RectangularShape)src).clone();
		if (src instanceof GeneralPath) return (Shape) ((GeneralPath)src).clone();
		if (src instanceof Line2D) return (Shape) ((Line2D)src).clone();
		if (src instanceof CubicCurve2D) return (Shape) ((CubicCurve2D)src).clone();
		if (src instanceof QuadCurve2D) return (Shape) ((QuadCurve2D)src).clone();

		return src;
	}

	/**
	 * A negative width or height moves the origin; x=10 with width=-4 becomes x=6 with width=4.
	 */
	public static Rectangle toNormalizedRect(Rectangle rectangle) {
		return new Rectangle(
			rectangle.x + (rectangle.width < 0? rectangle.width : 0),
			rectangle.y + (rectangle.height < 0? rectangle.height : 0),
			Math.abs(rectangle.width),
			Math.abs(rectangle.height));
	}

	public static Rectangle2D toNormalizedRect(Rectangle2D rectangle) {
		return new Rectangle2D.Double(
			rectangle.getX() + (rectangle.getWidth() < 0d? rectangle.getWidth() : 0d),
			rectangle.getY() + (rectangle.getHeight() < 0d? rectangle.getHeight() : 0d),
			Math.abs(rectangle.getWidth()),
			Math.abs(rectangle.getHeight()));
	}
	
	public static void fillCombo(JComboBox combo, String resourcePath) {
		fillCombo(combo, resourcePath, null);
	}

	public static void fillCombo(JComboBox combo, String resourcePath, IComboLabelCreator cic) {
		// A missing resource gives a null stream, which makes InputStreamReader throw
		// NullPointerException. Text is decoded with the platform default charset.
		try (BufferedReader rdr = new BufferedReader(new InputStreamReader(Util.class.getResourceAsStream(resourcePath)))) {
			String line;
	
			while ((line = rdr.readLine()) != null) {
				// Blank lines are skipped. Each other line is added in file order, including
				// duplicates.
				if (line.length() == 0) continue;
				if (cic != null) {
					combo.addItem(cic.createLabel(line));
				} else {
					combo.addItem(line);
				}
			}
		} catch (IOException e) {
			throw new DDException(5, e);
		}
	}
	public static final Color TRANSPARENT_COLOR = new Color(255, 255, 254);
	
	public static void flush(Font f) {
		
	}

	/**
	 * Matches on name, style and integer size only, so fonts that differ only in fractional size
	 * or other attributes compare equal. A null font throws NullPointerException.
	 */
	public static boolean equals(Font f1, Font f2) {
		return f1.getName().equals(f2.getName()) && 
			   f1.getStyle() == f2.getStyle() &&
			   f1.getSize() == f2.getSize();
	}
 	
}
