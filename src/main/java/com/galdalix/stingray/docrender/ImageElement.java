/*
 * Records one image drawn on a page and later emits it to the exporter. On emit it may take an
 * anchor from the renderer's pending bounds list when an entry overlaps the image and has a close
 * size. drawContent repaints the image under the transform saved by PaintOperation, and dispose
 * releases the image source.
 */
package com.galdalix.stingray.docrender;

import com.galdalix.awt.image.ImageUtils;
import com.galdalix.stingray.styledtext.Anchor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.List;

class ImageElement extends PaintOperation {

    @Override
    final public int getType() {
        return 2;
    }

    @Override
    public final void dispose() {
        released = true;
        ImageUtils.flush(imageSource, false);
    }

    @Override
    public final void emit() throws IOException {
        TransformedBounds transformedbounds = getCache();
        Rectangle rectangle = transformedbounds.getClipBounds();
        // An empty or inverted clip means nothing is visible, so no image is emitted and no
        // counter value is consumed.
        if (rectangle.width <= 0 || rectangle.height <= 0)
            return;
        AnchoredBounds bestMatch = null;
        int bestArea = 0;
        // Picks the entry with the largest overlap; ties keep the earlier entry because the test
        // is strictly greater.
        for (AnchoredBounds candidate : (List<AnchoredBounds>) imageRenderer.renderList) {
            Rectangle overlap = rectangle.intersection(candidate.getBounds());
            if (!overlap.isEmpty()) {
                int area = overlap.width * overlap.height;
                if (area > bestArea) {
                    bestArea = area;
                    bestMatch = candidate;
                }
            }
        }

        // The anchor is taken over only when both areas differ by less than a quarter.
        Anchor anchor = null;
        if (bestMatch != null) {
            int imageArea = rectangle.height * rectangle.width;
            Rectangle matchBounds = bestMatch.getBounds();
            int matchArea = matchBounds.height * matchBounds.width;
            // E.g. a 100x100 image (10000) against a 90x100 entry (9000): the difference of 1000
            // is under 2500, so the anchor is taken; a 60x100 entry (6000) differs by 4000 and is
            // not.
            if (Math.abs(imageArea - matchArea) < imageArea / 4) {
                anchor = bestMatch.getAnchor();
                // Removing the entry stops a later image from claiming the same anchor.
                imageRenderer.renderList.remove(bestMatch);
            }
        }
        imageRenderer.exporter.drawEmbeddedImage(imageRenderer.nextCounter(), transformedbounds, imageSource.getImage(), imageName, imageData, anchor);
    }

    ImageElement(PageRenderer pagerenderer, RefCountedImage refcountedimage, AffineTransform affinetransform, Color color, int order) {
        super(pagerenderer, PageRenderer.boundsOf(refcountedimage.getImage()), affinetransform, color, order);
        released = false;
        imageRenderer = pagerenderer;
        imageSource = refcountedimage;
    }

    final PageRenderer imageRenderer;

    @Override
    protected void drawContent(Graphics2D graphics2d) {
        Object image = imageSource;
        // Graphics other than RenderGraphics get an RGB form of the image; for RenderGraphics the
        // image source itself is cast to java.awt.Image and drawn.
        if (!(graphics2d instanceof RenderGraphics))
            image = ImageUtils.ensureRgb(imageSource.getImage());
        graphics2d.drawImage(((java.awt.Image) (image)), localTransform, null);
    }

    RefCountedImage imageSource;

    String imageName;

    byte[] imageData;

    boolean released;
}
