/*
 * Shows the about dialog through the UI on every action event, ignoring the event itself.
 */
package com.galdalix.scan2pdfimpl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveActionListener implements ActionListener {
    final Scan2PDFUI ui;

    public void actionPerformed(ActionEvent actionevent) {
      ui.showAboutDialog();
    }

    SaveActionListener( final Scan2PDFUI ui) {
      this.ui = ui;
    }
}
