/*
 * Calls the UI's closeWindow when the window is being closed; all other window events are ignored.
 */
package com.galdalix.scan2pdfimpl;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
    final Scan2PDFUI ui;

    public final void windowClosing(WindowEvent e) {
      ui.closeWindow();
    }

    WindowCloseListener( final Scan2PDFUI ui) {
      this.ui = ui;
    }
}
