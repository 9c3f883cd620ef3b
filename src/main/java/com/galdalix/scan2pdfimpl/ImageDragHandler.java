package com.galdalix.scan2pdfimpl;

import com.galdalix.swingapp.event.MouseInputListenerAdapter;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

class ImageDragHandler extends MouseInputListenerAdapter {
   final Scan2PDFUI$ImagePanel panel;
   final Scan2PDFUI ui;

    public void mouseDragged( MouseEvent e ) {
      // A drag from the image starts only when no thumbnail is selected and an image is shown.
      if(panel.ui.thumbnails.getSelectedIndex() != -1) return;
      if(panel.ui.imagePanel.image == null) return;
      JComponent c = (JComponent)e.getSource();
      TransferHandler th = c.getTransferHandler();
      // Uses the source component's own transfer handler, always as a move.
      th.exportAsDrag(c, e, TransferHandler.MOVE);
    }

    ImageDragHandler( Scan2PDFUI$ImagePanel panel, Scan2PDFUI ui) {
      super();
      this.panel = panel;
      this.ui = ui;
    }
}
