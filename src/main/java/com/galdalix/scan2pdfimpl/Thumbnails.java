/*
 * Shows a document's pages in a list backed by a DocumentListModel, with single selection, fixed
 * 150-pixel-tall cells and dragging enabled. The transfer handler is chosen at construction: the
 * Java6 handler is loaded and built by reflection, and if loading or building it fails the Java5
 * handler is used instead.
 */
package com.galdalix.scan2pdfimpl;

import com.galdalix.scan2pdfimpl.document.Document2;
import com.galdalix.scan2pdfimpl.uihelper.DocumentListModel;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.lang.reflect.Constructor;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;

public class Thumbnails extends JList {
  public static final DataFlavor THUMBNAILS_DATA_FLAVOR = new DataFlavor(PageSource.class,"Thumbnail");

  public Thumbnails(Document2 document) {
    this.document = document;
    TransferHandler transferHandler = null;

    Thumbnails$MyCellRenderer myCellRenderer = new Thumbnails$MyCellRenderer(this);
    myCellRenderer.setPreferredSize( new Dimension(50,150));
    setCellRenderer(myCellRenderer);
    this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.setModel(model = new DocumentListModel(document));

    this.setFixedCellHeight(150);

    this.setDragEnabled(true);

    try {
      Object [] args = {this};
      // Loading by name keeps any direct reference to the Java6 handler out of this class, so a
      // class that cannot be found or linked shows up as a caught error instead of breaking
      // Thumbnails itself.
      Class thTransferHandler = Class.forName("com.galdalix.scan2pdfimpl.ThumbnailsTransferHandlerJava6");
      Constructor thThCtor = thTransferHandler.getConstructor(new Class[]{JList.class});
      transferHandler= (TransferHandler)thThCtor.newInstance(args);
    } catch( LinkageError e ) {
      // fall back to java 5-compatible drag and drop
      transferHandler = new ThumbnailsTransferHandlerJava5(this);
    } catch( Exception e ) {
      // fall back to java 5-compatible drag and drop
      transferHandler = new ThumbnailsTransferHandlerJava5(this);
    }
    this.setTransferHandler(transferHandler);
  }

  /**
   * Narrows JList's getModel to the DocumentListModel built in the constructor.
   */
  public final DocumentListModel getModel() {
    return model;
  }

  private Document2 document;
  private DocumentListModel model;
}
