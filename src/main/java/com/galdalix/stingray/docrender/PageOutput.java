/*
 * Declares a paged output that reports its page count, page heights and which pages are done,
 * converts points to pixels, and draws text, filled rectangles, embedded images and anchored
 * rectangles, and that opens, closes and writes itself to an OutputSink.
 */
package com.galdalix.stingray.docrender;

import com.galdalix.stingray.styledtext.Anchor;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;

public interface PageOutput
{
    /**
     * Values for the qualityFlag argument of fillRect, fillRectOpt and drawEmbeddedImage.
     */
    int QUALITY_LOW = 1;
    int QUALITY_HIGH = 2;

    int getPageCount();

    int getPageHeight(int i);

    int toPixels(float points);

    void writeTo(OutputSink sink);

    void open();

    void close() throws IOException;

    void drawText(String text, float x, float y);

    boolean isPageDone(int pageno);

    void fillRect(int x, int y, int width, int height, int qualityFlag, Color c);

    void fillRectOpt(int x, int y, int width, int height, int qualityFlag, Color c, boolean noQuality);

    void drawEmbeddedImage(int qualityFlag, TransformedBounds bounds, BufferedImage image, String s, byte[] bytes, Anchor anchor)
        throws IOException;

    void drawAnchored(Rectangle rect, Anchor anchor);
}
