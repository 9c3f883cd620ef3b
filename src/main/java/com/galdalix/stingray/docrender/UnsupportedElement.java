/*
 * Shape element that can be painted through ShapeElement but not exported: emit always throws
 * UnsupportedOperationException.
 */
package com.galdalix.stingray.docrender;

import java.awt.Shape;

class UnsupportedElement extends ShapeElement {

    @Override
    public final void emit() {
        throw new UnsupportedOperationException();
    }

    UnsupportedElement(PageRenderer pagerenderer, Shape shape, boolean filled, int order) {
        super(pagerenderer, shape, filled, order);
        unsupportedRenderer = pagerenderer;
    }

    final PageRenderer unsupportedRenderer;
}
