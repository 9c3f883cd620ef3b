package com.galdalix.scan2pdfimpl.uihelper;

import com.galdalix.awt.util.GeomUtil;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

public class PageLayout {
    /**
     * The page layout calculator used both for the thumbnails and the PDF output.
     * @param area the total size of the target area
     * @param canvasSize the size of the page, fit into the area
     * @param scanBoxSize the size of the image, fit into the page
     * @param rotation the rotation of the image in degrees
     * @param rects an array of 2 rectangles where the page area and the image area will be stored respectively.
     */
    public static void computeLayout (
            final Dimension area,
            final Dimension canvasSize,
            final Dimension scanBoxSize, final int rotation,
            final Rectangle[] rects)
    {
        // Compute the scale factors from the page to the area.
        final double
                wF = (double) area.width / canvasSize.width,
                hF = (double) area.height / canvasSize.height;
        // Compute the size of the paper according to the size of the canvas
        final int
                fWidth, fHeight, fX, fY;
        // The page is fit into the area keeping its aspect. When height is the limit the page is
        // centered horizontally; otherwise it sits at the top-left. Example: area 300x300 and page
        // 600x800 give scale 0.375, a 225x300 page at x=37.
        if (wF > hF) {
            fX =  (int) (area.width - canvasSize.width * hF) / 2;
            fY = 0;
            fWidth =  (int) (canvasSize.width * hF);
            fHeight =  (int) (canvasSize.height * hF);
        }
        else {
            fX = 0;
            fY = 0;
            fWidth =  (int) (canvasSize.width * wF);
            fHeight =  (int) (canvasSize.height * wF);
        }
        rects[0] = new Rectangle (fX, fY, fWidth, fHeight);
        // Swap the image sides for quarter rotations.
        int
                pscaledWidth = scanBoxSize.width,
                pscaledHeight = scanBoxSize.height;
        // For quarter turns the image is fit with its sides swapped, since that's how it appears
        // on the page.
        if (rotation == 90 || rotation == 270) {
            pscaledWidth = scanBoxSize.height;
            pscaledHeight = scanBoxSize.width;
        }
        final double
                picWF = (double) fWidth / pscaledWidth,
                picHF = (double) fHeight / pscaledHeight;

        final int
                pWidth, pHeight, pX, pY;
        // The image area is fit into the page the same way and is always top-aligned with the
        // page.
        if (picWF > picHF) {
                pX = fX +  (int) (fWidth - pscaledWidth * picHF) / 2;
                pY = fY;
                pWidth =  (int) (pscaledWidth * picHF);
                pHeight =  (int) (pscaledHeight * picHF);
        }
        else {
                pX = fX;
                pY = fY;
                pWidth =  (int) (pscaledWidth * picWF);
                pHeight =  (int) (pscaledHeight * picWF);
        }
        // Rotate the image area around the center of the target area.
        if (rotation == 90 || rotation == 270)
        {
            // Only quarter turns are rotated here, around the center of the area; callers turn the
            // drawing back.
            rects[1] = GeomUtil.transform (
                    new Rectangle (pX, pY, pWidth, pHeight),
                    AffineTransform.getRotateInstance (Math.toRadians (rotation), area.width >> 1, area.height >> 1));
        }
        else
            rects[1] = new Rectangle (pX, pY, pWidth, pHeight);    }
}
