/*
 * Wraps one stretched draw of an image onto a GC as a Runnable, so ImageUtil.scale can run the
 * draw on the display thread through Display.syncExec.
 */
package com.galdalix.nativeimage;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;

final class DrawImageTask implements Runnable {

    final GC gc;
    final Image image;
    final int width, height;

    DrawImageTask(GC gc, Image image, int width, int height) {
        this.gc = gc;
        this.image = image;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        ImageUtil.drawImage(gc, image, width, height);
    }

}
