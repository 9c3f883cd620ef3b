/*
 * Halves a 60x40 image that is red on its left half and blue on its right, then checks the
 * 30-pixel-wide thumbnail is still pure red near its left edge and pure blue near its right.
 */
package com.galdalix.dialog;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class DesktopImageServiceTest {

    @Test
    public void nativeScalingKeepsTheColours() {
        BufferedImage page = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 60; x++)
                page.setRGB(x, y, x < 30 ? 0xFF0000 : 0x0000FF);
        BufferedImage thumb = new DesktopImageService().scaleImage(page, 30, 20, 1);
        assertEquals(30, thumb.getWidth());
        // The mask drops the alpha byte that getRGB returns; x 2 and x 28 sit well away from the
        // seam at x 15, where scaling may blend.
        assertEquals(0xFF0000, thumb.getRGB(2, 10) & 0xFFFFFF);
        assertEquals(0x0000FF, thumb.getRGB(28, 10) & 0xFFFFFF);
    }
}
