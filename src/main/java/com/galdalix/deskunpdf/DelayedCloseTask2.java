/*
 * Waits two seconds on the calling thread, then posts the window close to the Swing event thread,
 * so the close itself runs there.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.util.Utils;

import javax.swing.SwingUtilities;

class DelayedCloseTask2 implements Runnable {
    final BatchConverter converter;

    DelayedCloseTask2(BatchConverter converter) {
        this.converter = converter;
    }

    @Override
    public void run() {
        Utils.sleep(2000L);
        SwingUtilities.invokeLater(new CloseWindowTask(this));
    }
}
