/*
 * Calls the UI's exitApplication on every action event it receives, ignoring the event details.
 */
package com.galdalix.scan2pdfimpl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScanActionListener implements ActionListener {
    final Scan2PDFUI ui;

    public void actionPerformed(ActionEvent actionevent) {
      ui.exitApplication();
    }

    ScanActionListener( final Scan2PDFUI ui) {
      this.ui = ui;
    }
}
