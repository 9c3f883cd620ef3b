/*
 * Reduces a paint rectangle and an optional clip rectangle under an affine transform to scale,
 * flip, rotation, transformed bounds and the clip's insets within them. All work happens in the
 * constructor and the getters return the stored values. When a PageOutput is given, the eight
 * integer position and inset values are also passed through its getPageHeight, while the two
 * rectangles stay in transformed units.
 */
package com.galdalix.stingray.docrender;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import com.galdalix.awt.util.GeomUtil;

public class TransformedBounds {
	private double scaleX;
	private double scaleY;
	private double rotation;
	private boolean flipX;
	private boolean flipY;
	private Rectangle bounds;
	private Rectangle clipBounds;
	private int x, y;
	private int maxX, maxY;
	private int left, top;
	private int right, bottom;
	private int reserved;
	
	public TransformedBounds(PageOutput output, Rectangle paintBounds, Rectangle clipBounds, AffineTransform xform) {
		Rectangle bs, cs;
		double mx, my;
		
		bs = paintBounds.getBounds();
		
		// A null or identity transform leaves scale at 1, rotation at 0 and both flips false.
		if (xform != null && !xform.isIdentity()) {
			mx = xform.getScaleX();
			my = xform.getScaleY();
			
			this.scaleX = mx;
			this.scaleY = my;
			
			// Flips come from the signs of the raw diagonal entries, read before they are replaced
			// by magnitudes.
			flipX = scaleX < 0;
			flipY = scaleY < 0;
			
			mx = xform.getShearX();
			my = xform.getShearY();
			
			// Each scale is the length of the diagonal entry combined with its shear, so a
			// 90-degree rotation (scaleX 0, shearX -1) gives scaleX 1.
			scaleX = Math.sqrt(scaleX * scaleX + mx * mx);
			scaleY = Math.sqrt(scaleY * scaleY + my * my);

			// Rotation is computed only when a shear exceeds 1e-5; acos gives 0 to pi, and a
			// negative shearY maps it to 2pi minus that, e.g. shearY -1 with scaleX 0 gives 3pi/2.
			if (Math.abs(mx) > 1e-5 || Math.abs(my) > 1e-5) {
				rotation = Math.acos(xform.getScaleX() / scaleX);
				
				if (my < 0 && Math.abs(rotation) > 1e-5)
					rotation = Math.PI * 2 - rotation;
			}
			
			bs = GeomUtil.transform(bs, xform);
		} else {
			scaleX = 1;
			scaleY = 1;
		}
		
		x = bs.x;
		y = bs.y;
		maxX = x + bs.width;
		maxY = y + bs.height;
		
		cs = (clipBounds == null) ? bs.getBounds()
				: GeomUtil.safeIntersection(bs, GeomUtil.transform(clipBounds, xform));
		
		// Insets of the clip within the bounds: bounds (0,0,100,50) with clip (10,5,70,40) give
		// left 10, top 5, right 20, bottom 5.
		left = cs.x - bs.x;
		top = cs.y - bs.y;
		right = bs.width - cs.width - left;
		bottom = bs.height - cs.height - top;
		
		this.clipBounds = cs;
		this.bounds= bs;
		
		// Without an output the integer values stay in transformed units.
		if (output == null)
			return;
		
		x = output.getPageHeight(x);
		y = output.getPageHeight(y);
		maxX = output.getPageHeight(maxX);
		maxY = output.getPageHeight(maxY);
		left = output.getPageHeight(left);
		top = output.getPageHeight(top);
		right = output.getPageHeight(right);
		bottom = output.getPageHeight(bottom);
	}

	public double getScaleX() {
		return scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public double getRotation() {
		return rotation;
	}

	public boolean isFlipX() {
		return flipX;
	}

	public boolean isFlipY() {
		return flipY;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public Rectangle getClipBounds() {
		return clipBounds;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getMaxX() {
		return maxX;
	}

	public int getMaxY() {
		return maxY;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}

	public int getReserved() {
		return reserved;
	}
}
