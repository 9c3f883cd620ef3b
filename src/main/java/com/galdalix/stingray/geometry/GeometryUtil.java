/*
 * Holds static helpers that convert PDF rectangles to integer device rectangles, round doubles to
 * int, and throw a RuntimeException when a condition fails.
 */
package com.galdalix.stingray.geometry;

import de.intarsys.pdf.cds.CDSRectangle;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class GeometryUtil {
    /**
     * Transforms the corners of a PDF rectangle and returns the normalized integer bounds.
     */
    public static Rectangle toDeviceRectangle(CDSRectangle source, AffineTransform transform) {
        Point2D src = new Point2D.Double(source.getLowerLeftX(), source.getLowerLeftY());
        Point2D dst = new Point2D.Double(source.getUpperRightX(), source.getUpperRightY());
        // With a null transform the corners stay in PDF space.
        if (transform != null) {
            transform.transform(src, src);
            transform.transform(dst, dst);
        }

        double y0, y;
        double x1, x;
        y0 = src.getY();
        x1 = src.getX();
        y = dst.getY();
        x = dst.getX();
        // Swapping normalizes the corners, because a transform such as a y-flip can put the
        // lower-left point above or right of the upper-right one.
        if (x1 > x) {
            double tmp = x1;
            x1 = x;
            x = tmp;
        }

        if (y0 > y) {
            double tmp = y0;
            y0 = y;
            y = tmp;
        }
        // The origin is truncated but the size is rounded: x from 10.7 to 20.2 gives x 10 and
        // width roundToInt(9.5) = 10.
        return new Rectangle((int) x1, (int) y0, roundToInt(x - x1), roundToInt(y - y0));
    }

    /**
     * Rounds half away from zero, except that -0.5 rounds down.
     */
    public static int roundToInt(double value) {
        double rounded;
        // The int cast truncates toward zero, so shifting by 0.5 first rounds the value: 2.5
        // becomes 3.0 and then 3, -2.5 becomes -3.0 and then -3, and -0.4 becomes 0.1 and then 0.
        if (value <= -0.5) {
            rounded = value - 0.5;
        } else {
            rounded = value + 0.5;
        }
        return (int) rounded;
    }

    public static void check(boolean condition) {
        // Uses a generic message when none is given.
        check(condition, "Assert Error");
    }

    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new RuntimeException(message);
        }
    }

    private GeometryUtil() {
    }
}
