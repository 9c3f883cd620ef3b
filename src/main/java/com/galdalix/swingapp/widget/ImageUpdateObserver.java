/*
 * Repaints only the table cell that shows an icon image, so each new frame of an animated image is
 * drawn without repainting the whole table.
 */
package com.galdalix.swingapp.widget;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * Repaints one table cell whenever its (animated) icon image gets a new frame.
 */
class ImageUpdateObserver implements ImageObserver {
    final NamedItemTable table;
    final int row;
    final int column;

    ImageUpdateObserver(NamedItemTable table, int row, int column) {
        this.table = table;
        this.row = row;
        this.column = column;
    }

    @Override
    public boolean imageUpdate(Image img, int flags, int x, int y, int width, int height) {
        if ((flags & (FRAMEBITS | ALLBITS)) != 0) {
            table.repaint(table.getCellRect(row, column, false));
        }
        // Returning false once the image is complete or loading aborted tells AWT no more updates
        // are wanted; with only FRAMEBITS set it keeps listening.
        return (flags & (ALLBITS | ABORT)) == 0;
    }
}
