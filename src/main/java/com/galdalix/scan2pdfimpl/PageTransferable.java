/*
 * Carries a PageSource through drag and drop under the single thumbnail flavor; a bare page is
 * wrapped in a PageWrapper, so receivers always get a PageSource.
 */
package com.galdalix.scan2pdfimpl;

import com.galdalix.scan2pdfimpl.document.ScannedPage;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/** Holds a reference to a page for a drag-drop set */
public class PageTransferable implements Transferable {
  public PageTransferable( PageSource source ) {
    this.source = source;
  }

  public PageTransferable( ScannedPage page ) {
    this.source = new PageWrapper( page );
  }

  /**
   * Returns the held source itself, so the receiver reaches the same page object; any other flavor
   * throws UnsupportedFlavorException.
   */
  public Object getTransferData( DataFlavor df )
    throws UnsupportedFlavorException
  {
    if( isDataFlavorSupported( df ) )
      return source;
    else
      throw new UnsupportedFlavorException( df );
  }

  public DataFlavor[] getTransferDataFlavors(){
    return new DataFlavor[]{ Thumbnails.THUMBNAILS_DATA_FLAVOR };
  }

  public boolean isDataFlavorSupported( DataFlavor flavor ){
    return flavor.equals( Thumbnails.THUMBNAILS_DATA_FLAVOR );
  }

  private PageSource source;
}
