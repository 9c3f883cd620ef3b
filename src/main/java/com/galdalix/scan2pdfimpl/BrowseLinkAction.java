/*
 * Opens the application's site address in the system browser each time refresh runs.
 */
package com.galdalix.scan2pdfimpl;

import com.galdalix.java6compat.Java6Compat;
import com.galdalix.swingapp.imaging.Refreshable;

import java.net.URI;

class BrowseLinkAction implements Refreshable {
    final Scan2PDFUI ui;

    public final void refresh() {
      // Any exception from building the URI or browsing is ignored, so refresh always returns
      // normally.
      try {
      Java6Compat.browse( new URI(Scan2PDFUI.siteName));
      } catch (Exception e) {

      }
    }

    BrowseLinkAction( Scan2PDFUI ui) {
      this.ui = ui;
    }
}
