package com.galdalix.scan2pdfimpl;

import com.galdalix.scan2pdfimpl.document.ScannedPage;

/** Made to wrap pages in a page source */
public class PageWrapper implements PageSource {
  private ScannedPage page;

  /**
   * Lets a single page chosen in the list travel as a PageSource.
   */
  public PageWrapper(ScannedPage sp) {
    page = sp;
  }

  public final ScannedPage getPage() {
    return page;
  }
}
