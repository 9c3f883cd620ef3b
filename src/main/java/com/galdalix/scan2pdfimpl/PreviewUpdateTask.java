/*
 * Invalidates the thumbnail model, applies the edit with the selected page size, then repaints the
 * image panel, in that order.
 */
package com.galdalix.scan2pdfimpl;

class PreviewUpdateTask implements Runnable {
    final RefreshActionListener owner;

    public final void run() {
      owner.ui.getThumbnailModel().invalidate();
      owner.ui.controller.applyEdit(owner.ui.paperSize.getPageSize());
      owner.ui.imagePanel.repaint();
    }

    PreviewUpdateTask( final RefreshActionListener owner ) {
      this.owner=owner;
    }
}
