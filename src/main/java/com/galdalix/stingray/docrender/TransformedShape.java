/*
 * Pairs a shape with an affine transform and exposes the transform through TransformSource;
 * equality compares only the transform, the shape's runtime class and its integer bounds.
 */
package com.galdalix.stingray.docrender;

import com.galdalix.common.util.Utils;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.Objects;

class TransformedShape implements TransformSource {

    @Override
    public final AffineTransform getTransform() {
        return transform;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof TransformedShape))
            return false;
        TransformedShape transformedshape = (TransformedShape) obj;
        // Two shapes of the same class with equal getBounds results, such as two ellipses
        // inscribed in one box, compare equal; hashCode hashes the same three values to stay
        // consistent.
        return Utils.equalsNullSafe(transform, transformedshape.transform) && shape.getClass() == transformedshape.shape.getClass() && Utils.equalsNullSafe(shape.getBounds(), transformedshape.shape.getBounds());
    }

    @Override
    public final int hashCode() {
        return Objects.hash(transform, shape.getClass(), shape.getBounds());
    }

    TransformedShape(Shape shape, AffineTransform affinetransform) {
        this.shape = shape;
        transform = affinetransform;
    }

    Shape shape;

    AffineTransform transform;
}
