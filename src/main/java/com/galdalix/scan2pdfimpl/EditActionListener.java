/*
 * Forwards every action event to the UI's onSave method, ignoring the event details.
 */
package com.galdalix.scan2pdfimpl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditActionListener implements ActionListener {
    final Scan2PDFUI ui;

    public void actionPerformed(ActionEvent actionevent) {
      ui.onSave();
    }

    EditActionListener( final Scan2PDFUI ui) {
      this.ui = ui;
    }
}
