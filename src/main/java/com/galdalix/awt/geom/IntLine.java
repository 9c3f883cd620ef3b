/*
 * A Line2D.Double that also keeps its ends in public int fields hiding the inherited double ones;
 * only the constructors set both.
 */
package com.galdalix.awt.geom;

import java.awt.geom.Line2D;

public class IntLine extends Line2D.Double {
	
	public int x1, x2, y1, y2;

	public IntLine(int x1, int y1, int x2, int y2) {
		super(x1, y1, x2, y2);
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}
	
	public IntLine(Line2D l) {
		super(l.getX1(), l.getY1(), l.getX2(), l.getY2());
		// The cast truncates toward zero: 2.9 becomes 2, -2.9 becomes -2.
		x1 = toInt(l.getX1());
		y1 = toInt(l.getY1());
		x2 = toInt(l.getX2());
		y2 = toInt(l.getY2());
	}

	public final String toString() {
		return new StringBuilder("[IntLine: ").append("x1: ")
				.append(x1).append(", ")
				.append("y1: ").append(y1).append(", ")
				.append("x2: ").append(x2).append(", ")
				.append("y2: ").append(y2).append(']').toString();
	}

	private static int toInt(double d) {
		return (int) d;
	}
	
}
