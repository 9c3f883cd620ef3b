/*
 * Checks that GeomUtil reads a transform's rotation as an angle in 0 to 2π and computes the bounds
 * of a rotated or mirrored rectangle.
 */
package com.galdalix.awt.util;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import org.junit.Test;

public class GeomUtilTest {

    @Test
    public void angleOfTextRotationIsInZeroToTwoPi() {
        assertEquals(0, GeomUtil.getAngle(new AffineTransform()), 1e-9);
        assertEquals(Math.PI / 2, GeomUtil.getAngle(AffineTransform.getRotateInstance(Math.PI / 2)), 1e-9);
        // A negative quarter turn comes back as three quarters, 3π/2, not as a negative angle.
        assertEquals(3 * Math.PI / 2, GeomUtil.getAngle(AffineTransform.getRotateInstance(-Math.PI / 2)), 1e-9);
        // Scaling by -1 on both axes is a half turn, so it reads as π.
        assertEquals(Math.PI, GeomUtil.getAngle(AffineTransform.getScaleInstance(-1, -1)), 1e-9);
        assertEquals(90, GeomUtil.getDegreeAngle(AffineTransform.getRotateInstance(Math.PI / 2)));
    }

    @Test
    public void rectangleBoundsFollowRotationAndMirroring() {
        // a quarter turn swaps the size; the origin moves so the size stays positive
        assertEquals(new Rectangle(-4, 0, 4, 10),
                GeomUtil.transform(new Rectangle(0, 0, 10, 4), AffineTransform.getRotateInstance(Math.PI / 2)));
        // Mirroring in x maps x from 2..12 to -12..-2, so the origin becomes -12 while the width
        // stays 10.
        assertEquals(new Rectangle(-12, 3, 10, 4),
                GeomUtil.transform(new Rectangle(2, 3, 10, 4), AffineTransform.getScaleInstance(-1, 1)));
    }
}
