/*
 * Receives callbacks at layout start and end, for each laid-out page, and for each numbered flow
 * rectangle.
 */
package com.galdalix.stingray.docrender;

import java.awt.Rectangle;
import java.util.List;

public interface LayoutListener
{
    void layoutPage(int pageno, List children, List floats);

    void layoutRect(Rectangle rect, int flowNumber);

    void onLayoutStart();

    void onLayoutEnd();
}
