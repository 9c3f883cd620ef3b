/*
 * Supplies pages built by the controller from the current preview image, and sets each page to the
 * shared thumbnail size before returning it.
 */
package com.galdalix.scan2pdfimpl;

import com.galdalix.scan2pdfimpl.document.ScannedPage;

class PanelPageSupplier implements PageSource {

  final Scan2PDFUI mainWindow;
  final ImagePanel imagePanel;

  PanelPageSupplier(ImagePanel imagePanel, Scan2PDFUI mainWindow) {
    this.imagePanel = imagePanel;
    this.mainWindow = mainWindow;
  }

  @Override
  public final ScannedPage getPage() {
    ScannedPage page = imagePanel.ui.controller.acquirePage();
    page.setTargetSize(Scan2PDFUI.thumbnailSize);
    return page;
  }
}
