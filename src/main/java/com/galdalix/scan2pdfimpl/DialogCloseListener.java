/*
 * Hides the UI's adialog on every action event, leaving the dialog object in place to show again.
 */
package com.galdalix.scan2pdfimpl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCloseListener implements ActionListener {
    final Scan2PDFUI ui;

    public final void actionPerformed(ActionEvent e) {
      ui.adialog.setVisible(false);
    }

    DialogCloseListener( Scan2PDFUI ui) {
      this.ui = ui;
    }
}
