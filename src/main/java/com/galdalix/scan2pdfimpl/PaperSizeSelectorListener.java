/*
 * Recomputes the selector's page size on each action event, so getPageSize follows the current
 * combo selection.
 */
package com.galdalix.scan2pdfimpl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Updates the page size from the paper selection */
class PaperSizeSelectorListener implements ActionListener {
    final PaperSizeSelector selector;

    public final void actionPerformed(ActionEvent e) {
      selector.updatePageSize();
    }

    PaperSizeSelectorListener( final PaperSizeSelector selector) {
      this.selector = selector;
    }
}
