/*
 * Starts a move drag from the image panel when the mouse is dragged, using the source component's
 * own transfer handler.
 */
package com.galdalix.scan2pdfimpl;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputAdapter;

class ImageDragHandler extends MouseInputAdapter {
   final ImagePanel panel;
   final Scan2PDFUI ui;

    public void mouseDragged( MouseEvent e ) {
      // Drags only when no thumbnail is selected and the panel holds an image; otherwise the event
      // is ignored.
      if(panel.ui.thumbnails.getSelectedIndex() != -1) return;
      if(panel.ui.imagePanel.image == null) return;
      JComponent c = (JComponent)e.getSource();
      TransferHandler th = c.getTransferHandler();
      th.exportAsDrag(c, e, TransferHandler.MOVE);
    }

    ImageDragHandler( ImagePanel panel, Scan2PDFUI ui) {
      super();
      this.panel = panel;
      this.ui = ui;
    }
}
