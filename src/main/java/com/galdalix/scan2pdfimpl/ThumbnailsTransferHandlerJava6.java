/*
 * Java 6 drag and drop for the thumbnail list: the list uses insert drop mode, drags export the
 * selected page, and drops move that page to the gap under the pointer. Thumbnails builds it by
 * reflection through its JList constructor.
 */
package com.galdalix.scan2pdfimpl;

import com.galdalix.scan2pdfimpl.document.ScannedPage;
import com.galdalix.scan2pdfimpl.uihelper.DocumentListModel;

import java.awt.datatransfer.Transferable;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/** Provides transfer handler for this class.  Created by reflection only under Java 6. */
public class ThumbnailsTransferHandlerJava6 extends TransferHandler {
  public ThumbnailsTransferHandlerJava6( JList list) {
    this.list=list;
    // Insert mode makes each drop location name a gap between rows rather than a row.
    list.setDropMode(DropMode.INSERT);
  }

  public boolean canImport( TransferHandler.TransferSupport t) {
    if( !t.isDataFlavorSupported( Thumbnails.THUMBNAILS_DATA_FLAVOR ) )
        return false;
    JList.DropLocation dropLocation = (JList.DropLocation)t.getDropLocation();
    // Index -1 means there is no insertion point, so the drop is refused.
    if ( dropLocation.getIndex() == -1 ) {
			return false;
    }
    return true;
  }

  public boolean importData( TransferHandler.TransferSupport t) {
    // if we can't handle the import, say so
    if ( !t.isDrop() ) {
        return false;
    }

    // check for thumbnail flavor
    if ( !t.isDataFlavorSupported( Thumbnails.THUMBNAILS_DATA_FLAVOR ) ) {
        return false;
    }

    JList.DropLocation dropLocation = (JList.DropLocation)t.getDropLocation();
    // fetch the drop location
    int index = dropLocation.getIndex();

    // fetch the data and bail if this fails
    Transferable transferable = t.getTransferable();
    PageSource data = null;
    try {
      data = ( PageSource ) transferable.getTransferData( Thumbnails.THUMBNAILS_DATA_FLAVOR );
    }
    catch ( Exception e ) {
      return false;
    }
    final ScannedPage page = data.getPage();
    final int oldIdx = getModel().indexOf(page);
    getModel().remove( page, false );
    // Adjusts for the removal: moving the page at 1 to gap 4 removes it, shifting the rows up, and
    // inserts at 3; moving the page at 4 to gap 1 inserts at 1.
    getModel().insertPageAt( ( oldIdx != -1 && oldIdx < index ) ? index - 1 : index, page );
    // Reselects the moved page and scrolls it into view.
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

  public final DocumentListModel getModel() {
    return (DocumentListModel)list.getModel();
  }

  private JList list;
}
