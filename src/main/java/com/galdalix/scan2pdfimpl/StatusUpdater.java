/*
 * Sets the status label's text, doing nothing when the UI has no status component.
 */
package com.galdalix.scan2pdfimpl;

class StatusUpdater implements Runnable {
  final Scan2PDFUI ui;
  final String text;

    public final void run() {
      if(ui.status != null) ui.status.setText(text);
    }

    StatusUpdater( final Scan2PDFUI ui, final String text) {
      this.ui = ui;
      this.text = text;
    }
}
