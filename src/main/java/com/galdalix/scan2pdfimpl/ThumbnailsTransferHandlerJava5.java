/*
 * Moves thumbnail pages within the list by drag and drop, using the older TransferHandler methods.
 * A drag wraps the selected page in a PageTransferable; on import the page is taken out of the
 * DocumentListModel, reinserted at the selected index and reselected.
 */
package com.galdalix.scan2pdfimpl;

import com.galdalix.scan2pdfimpl.document.ScannedPage;
import com.galdalix.scan2pdfimpl.uihelper.DocumentListModel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/** provides drag and drop for java 5 */
class ThumbnailsTransferHandlerJava5 extends TransferHandler {
  public final boolean canImport( JComponent jc, DataFlavor[] da) {
    return Arrays.asList( da ).contains( Thumbnails.THUMBNAILS_DATA_FLAVOR );
  }

  public final boolean importData( JComponent jc, Transferable t) {
    if ( !t.isDataFlavorSupported( Thumbnails.THUMBNAILS_DATA_FLAVOR ) ) {
        return false;
    }

    // The current selection index serves as the drop position, since these methods carry no drop
    // location.
    final int index = list.getSelectedIndex();
    PageSource data = null;
    try {
      data = ( PageSource ) t.getTransferData( Thumbnails.THUMBNAILS_DATA_FLAVOR );
    }
    catch ( Exception e ) {
      return false;
    }
    final ScannedPage page = data.getPage();
    // Index taken before removal: if the page sat above the target, removing it shifts later rows
    // up by one, so a move from 1 to target 4 inserts at 3.
    final int oldIdx = getModel().indexOf(page);
    getModel().remove( page, false );
    getModel().insertPageAt( ( oldIdx != -1 && oldIdx < index ) ? index - 1 : index, page );
    list.setSelectedValue( page, true );
    return true;
  }

  public int getSourceActions(JComponent c) {
    return TransferHandler.MOVE;
  }

  protected Transferable createTransferable(JComponent c) {
    final JList list = ( JList ) c;
    final ScannedPage selected = ( ScannedPage ) list.getSelectedValue();
    return new PageTransferable( selected );
  }

  ThumbnailsTransferHandlerJava5(JList list) {
    this.list=list;
  }

  public final DocumentListModel getModel() {
    return (DocumentListModel)list.getModel();
  }

  private JList list;
}
