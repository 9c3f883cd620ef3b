/*
 * Declares a source that yields an AffineTransform.
 */
package com.galdalix.stingray.docrender;

import java.awt.geom.AffineTransform;

public interface TransformSource
{
    AffineTransform getTransform();
}
