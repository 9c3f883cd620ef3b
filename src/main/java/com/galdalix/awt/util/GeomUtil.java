package com.galdalix.awt.util;

import com.galdalix.awt.geom.IntLine;
import com.galdalix.common.util.Rounding;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class GeomUtil {

	private GeomUtil() {}
	
	public static boolean isHorizontal(
			Line2D l) {
		// Ends are compared after rounding, so y values 10.4 and 9.6 both give 10 and count as
		// horizontal.
		if (Math.round(l.getY1()) == Math.round(l.getY2()))
			return true;
		else
			return false;
	}

	public static boolean isVertical(
			Line2D l) {
		if (Math.round(l.getX1()) == Math.round(l.getX2()))
			return true;
		else
			return false;
	}

	public static boolean isHorizontal(
			IntLine l) {
		if (l.y1 == l.y2) 
			return true;
		else
			return false;
	}

	public static boolean isVertical(
			IntLine l) {
		if (l.x1 == l.x2) 
			return true;
		else
			return false;
	}
	
	/** A line is empty when both ends are the same point. */
	public static boolean isEmpty(IntLine l) {
		return l.x1 == l.x2 && l.y1 == l.y2;
	}

	public static boolean overlaps(Rectangle r1, Rectangle r2) {
		return r1.intersects(r2);
	}

	/** The union of two rectangles, either of which may be null (then the other is returned). */
	public static Rectangle union(Rectangle r1, Rectangle r2) {
		if (r1 == null) return r2;
		if (r2 == null) return r1;
		return r1.union(r2);
	}

	public static boolean isEqual(
			Rectangle r1, Rectangle r2) {
		if (r1.x == r2.x
			&& r1.y == r2.y
			&& r1.width == r2.width
			&& r1.height == r2.height)
			return true;
		else
			return false;
	}
	
	public static Rectangle toIntRect(Rectangle2D src) {
		// A Rectangle comes back as the same object, not a copy, so changing the result changes
		// the input.
		if (src instanceof Rectangle) {
			return (Rectangle) src;
		} else {
			// The origin is truncated toward zero by the cast; the size goes through Rounding.round
			// instead.
			return new Rectangle(
				(int) src.getX(),
				(int) src.getY(), 
				Rounding.round(src.getWidth()),
				Rounding.round(src.getHeight()));
		}
	}
	
	public static Point toIntPoint(Point2D src) {
		if (src instanceof Point) {
			return (Point) src;
		} else {
			return new Point((int)src.getX(), (int) src.getY());
		}
	}
	
	public static Rectangle getShapeBounds(Shape shape) {
		if (shape == null) return null;

		Rectangle r = toIntRect(shape.getBounds2D());

		// Each side grows by one, e.g. bounds 0,0,10,5 become 0,0,11,6.
		r.width++;
		r.height++;

		return r;
	}
	
	public static Rectangle safeIntersection(Rectangle src, Rectangle clip) {
			
		// With no clip, src itself is returned and may be changed below. A missing overlap yields
		// negative sizes, clamped to zero.
		Rectangle r = (clip == null)? src : src.intersection(clip);

		if (r.width < 0) {
			r.width = 0;
		}
		
		if (r.height < 0) {
			r.height = 0;
		}
		
		return r;
	}
	
	public static Rectangle2D transform(Rectangle2D src, AffineTransform tx) {
		Rectangle2D result = src;
		
		if (!tx.isIdentity()) { // Look for identity (optimization)
			double[] d = new double[4];				
			d[0] = src.getX(); 
			d[1] = src.getY(); 
			d[2] = src.getWidth(); 
			d[3] = src.getHeight(); 
			tx.transform(d, 0, d, 0, 1); // Transforms the top left corner
			tx.deltaTransform(d, 2, d, 2, 1); // Transforms width and height as a vector, without translation
			// Only one corner and the size vector are mapped: a 90 degree rotation turns size (10,
			// 4) into (-4, 10), giving 4 x 10.
			double x = d[0]; 
			double y = d[1]; 
			double width = d[2]; 
			double height = d[3];
			
			// A mirroring transform gives negative extents; the origin moves so the size stays
			// positive.
			if (width < 0) { x += width; width = -width; }
			if (height < 0) { y += height; height = -height; }
			// A side at least 1 in the source never shrinks below 1 here.
			if (width < 1.0d && src.getWidth() >= 1.0d) width = 1.0d;
			if (height < 1.0d && src.getHeight() >= 1.0d) height = 1.0d;
			
			result = new Rectangle2D.Double(x, y, width, height);
		}
		return result;
	}
	
	public static Line2D transform(Line2D src, AffineTransform tx) {
		Line2D result = src;
		
		if (!tx.isIdentity()) { // Look for identity (optimization)
			double[] d = new double[4];				
			d[0] = src.getX1(); 
			d[1] = src.getY1(); 
			d[2] = src.getX2(); 
			d[3] = src.getY2(); 

			tx.transform(d, 0, d, 0, 2); 
			result = new Line2D.Double(d[0], d[1], d[2], d[3]);
		}
		return result;
	}
	
	public static Rectangle transform(Rectangle src, AffineTransform tx) {
		return toIntRect(transform((Rectangle2D) src, tx));
	}

	public static Point2D transform(Point2D src, AffineTransform tx) {
		return tx.transform(src, null);
	}

	public static Point transform(Point src, AffineTransform tx) {
		return toIntPoint(tx.transform(src, null));
	}

	public static int area(Rectangle r) {
		// Trap the zeros
		int width = r.width;
		int height = r.height;
		 
		// A zero side counts as 1, so 0 x 5 has area 5; negative sizes give a positive area.
		if (width == 0) width = 1;
		if (height == 0) height = 1;

		return Math.abs(width * height);		
	}

	public static int getDegreeAngle(AffineTransform transform) {
		// PRECONDITION: transform is not null
		double radians = getAngle(transform);
		int degrees = 0;

		if (radians != 0) {
			degrees = Rounding.round(Math.toDegrees(radians));
		}
		
		return degrees;
	}

	/**
	 * Given an AffineTransformation, it gets the rotation angle in the 0<=x<2pi range.
	 * If the shear components differ in magnitude, the smaller one is used for both.
	 * @param tx The AffineTransformation to test
	 * @return The angle in radians
	 */
	public static double getAngle(AffineTransform tx) {
		// Shear under 1e-5 is read as no rotation; only a negative scaleX then means 180 degrees.
		if (Math.abs(tx.getShearX()) < 1.0e-5) {
			// No rotation.
			if (tx.getScaleX() < -1.0e-5) {
				return Math.PI; // 180 Degrees
			} else {
				return 0.0d; // No rotation
			}
		} else if (Math.abs(Math.abs(tx.getShearX()) - Math.abs(tx.getShearY())) > 0.1) {
			// The shear components differ, use the smaller magnitude for both
			double shearAbs = Math.min(Math.abs(tx.getShearX()), Math.abs(tx.getShearY()));
			double shearX = shearAbs;
			double shearY = shearAbs;
							
			if (tx.getShearX() < 0) shearX = -shearX;
			if (tx.getShearY() < 0)	shearY = -shearY;
							
			// Argument order is m00, m10, m01, m11, so shearY comes before shearX. Only this local
			// copy changes.
			tx = new AffineTransform(
				tx.getScaleX(),
				shearY,
				shearX,
				tx.getScaleY(),
				0d,
				0d);
		} 
		
		// Length of (scaleX, shearX); at 90 degrees scaleX is 0 and shearX -1, so acos(0 / 1)
		// gives pi/2.
		double scaleX0 = Math.sqrt(tx.getScaleX() * tx.getScaleX() + tx.getShearX() * tx.getShearX());
		double rotate = Math.acos(tx.getScaleX() / scaleX0);
		
		// For example -90 degrees has shearY -1, so pi/2 becomes 3pi/2.
		if (tx.getShearY() < 0 && Math.abs(rotate) > 1.0e-5) {
			// Sign trap, acos only yields 0 <= rotate <= pi
			rotate = 2 * Math.PI - rotate;
		}			
		
		return rotate;
	}

}
