/*
 * Declares a page-oriented drawing target with a page number setter; begin, end, flush and reset
 * calls; text measurement against ConversionParams; drawing of rectangles, borders, text, runs
 * with FontWithMetrics, and element lists; and visitors for text and single elements.
 */
package com.galdalix.stingray.docrender;

import com.galdalix.stingray.styledtext.Anchor;
import com.galdalix.stingray.styledtext.Bounded;

import java.awt.Rectangle;
import java.util.List;

public interface RenderTarget
{
    void setPageNumber(int pageNumber);

    float measureText(Rectangle bounds, ConversionParams params);

    void drawRect(Rectangle bounds);

    void drawList(List elements);

    void beginPage();

    void fillRect(Rectangle bounds, int deltax, int deltay);

    void drawBorder(Rectangle bounds, int scaley, int deltax);

    void drawText(String s, float x, int y);

    void drawRun(int hdelta, CharSequence s, FontWithMetrics fm, Anchor anchor);

    void endPage();

    void flushPage();

    void reset();

    void visitText(TextVisitor textVisitor);

    void visitElement(Bounded element);
}
