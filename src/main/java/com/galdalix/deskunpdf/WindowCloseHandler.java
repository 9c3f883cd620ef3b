/*
 * When a close of the watched window is requested, hands off to BatchConverter.finishConversion.
 */
package com.galdalix.deskunpdf;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter {
    @Override
    public final void windowClosing(WindowEvent event) {
        BatchConverter.finishConversion();
    }
}
