/*
 * On each selection change in the thumbnail list, asks the controller to show the current page,
 * ignoring the event itself.
 */
package com.galdalix.scan2pdfimpl;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ThumbnailSelectionListener implements ListSelectionListener {
    final Scan2PDFUI ui;

    public void valueChanged(ListSelectionEvent arg0) {
      ui.controller.showCurrentPage();
    }

    ThumbnailSelectionListener( final Scan2PDFUI ui) {
      this.ui = ui;
    }
}
