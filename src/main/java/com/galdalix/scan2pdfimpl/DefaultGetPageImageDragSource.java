/*
 * Lets a component start a move drag of the page its PageSource supplies, by wrapping that source
 * in a PageTransferable.
 */
package com.galdalix.scan2pdfimpl;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class DefaultGetPageImageDragSource extends TransferHandler {

	public DefaultGetPageImageDragSource( PageSource gpi ) {
	  this.gpi=gpi;
	}
	
  /**
   * Accepts a drop only when the thumbnail flavor is among the offered flavors.
   */
  public final boolean canImport( JComponent jc, DataFlavor[] da) {
    return Arrays.asList( da ).contains( Thumbnails.THUMBNAILS_DATA_FLAVOR );
  }

  /**
   * Reports every import as handled without changing anything.
   */
  public final boolean importData( JComponent jc, Transferable t) {
    return true;
  }

  public int getSourceActions(JComponent c) {
    return TransferHandler.MOVE;
  }

  protected Transferable createTransferable(JComponent c) {
     return new PageTransferable(gpi);
  }


  private PageSource gpi;

}
