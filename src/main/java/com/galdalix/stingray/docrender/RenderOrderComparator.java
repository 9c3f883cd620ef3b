/*
 * Sorts Drawables by ascending getOrder; arguments that are not Drawables fail the cast.
 */
package com.galdalix.stingray.docrender;

import java.util.Comparator;

class RenderOrderComparator implements Comparator {

    final PageRenderer renderer;

    @Override
    public int compare(Object left, Object right) {
        Drawable leftDrawable = (Drawable)left;
        Drawable rightDrawable = (Drawable)right;
        // E.g. orders 3 and 7 give -4, so the first sorts earlier.
        return leftDrawable.getOrder() - rightDrawable.getOrder();
    }

    RenderOrderComparator(PageRenderer pagerenderer) {
        super();
        renderer = pagerenderer;
    }
}
