package com.galdalix.swingapp.widget;

import java.awt.Rectangle;

/**
 * Layout of one LightweightList item: its bounds in the cell and the scale it is drawn at.
 */
class CachedCell {
    final LightweightList list;
    Rectangle bounds;
    float scale;

    CachedCell(LightweightList list, Rectangle bounds, float scale) {
        this.list = list;
        this.bounds = bounds;
        this.scale = scale;
    }

    final float getScale() {
        return scale;
    }
}
