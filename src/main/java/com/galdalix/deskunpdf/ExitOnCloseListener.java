/*
 * Ends the whole JVM with status 0 as soon as a close of the watched window is requested.
 */
package com.galdalix.deskunpdf;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnCloseListener extends WindowAdapter {
    final ActivationDialog dialog;

    ExitOnCloseListener(ActivationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        System.exit(0);
    }
}
