/*
 * Pairs a rectangle with the Anchor it is tied to.
 */
package com.galdalix.stingray.docrender;

import com.galdalix.stingray.styledtext.Anchor;

import java.awt.Rectangle;

public interface AnchoredBounds
{
    Rectangle getBounds();

    Anchor getAnchor();
}
