/*
 * Declares a surface that translates, saves and restores state around a Graphics2D.
 */
package com.galdalix.stingray.docrender;

import java.awt.Graphics2D;

public interface GraphicsSurface
{
    void translate(int x, int y);

    void saveState();

    Graphics2D getGraphics2D();

    void restoreState();
}
