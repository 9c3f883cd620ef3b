package com.galdalix.scan2pdfimpl;

import com.galdalix.scan2pdfimpl.document.ScannedPage;

/** Holds a page for drag and drop. */
public interface PageSource  {
  /**
   * Drop handlers read the dragged page from this and look it up in the list model.
   */
  public ScannedPage getPage();
}
