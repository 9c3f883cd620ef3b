package com.galdalix.swingapp.widget;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Lays the items of a scaled LightweightList out again at the list's new width.
 */
class ResizeListener extends ComponentAdapter {
    final LightweightList list;

    ResizeListener(LightweightList list) {
        this.list = list;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        int width = list.getWidth();
        if (!list.isScaled() || width <= 0 || width == list.listWidth) {
            return;
        }
        // A width seen two resizes ago, while the vertical scroll bar is gone again, means the
        // bar keeps appearing and disappearing; the current layout is kept.
        if (width == list.lastItemResizeWidth[0] && !list.isVerticalScrollShown()) {
            return;
        }
        list.lastItemResizeWidth[0] = list.lastItemResizeWidth[1];
        list.lastItemResizeWidth[1] = width;
        list.listWidth = width;
        list.rendererDirty = true;
        list.refreshRenderer();
    }
}
