/*
 * Contract for a recorded page element: order, type, bounds, painting onto a Graphics2D and
 * release.
 */
package com.galdalix.stingray.docrender;

import java.awt.Graphics2D;
import java.awt.Rectangle;

interface Drawable {

    public abstract int getOrder();

    public abstract int getType();

    public abstract Rectangle getBounds();

    public abstract void paint(Graphics2D graphics2d);

    public abstract void dispose();
}
