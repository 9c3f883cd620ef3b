/*
 * Defers each refresh request by posting a PreviewUpdateTask through SwingUtilities.invokeLater
 * instead of running it inline.
 */
package com.galdalix.scan2pdfimpl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class RefreshActionListener implements ActionListener {
    final Scan2PDFUI ui;

    public final void actionPerformed(ActionEvent e) {
      SwingUtilities.invokeLater( new PreviewUpdateTask(this));
    }

    RefreshActionListener( final Scan2PDFUI ui) {
      this.ui = ui;
    }
}
