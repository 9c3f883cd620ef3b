/*
 * Builds the paper size combo entries by wrapping each given string in a PaperSizeItem.
 */
package com.galdalix.scan2pdfimpl;

import com.galdalix.awt.widget.IComboLabel;
import com.galdalix.awt.widget.IComboLabelCreator;

/** Creates label for paper sizes */
class PaperSizeFactory implements IComboLabelCreator {
    final PaperSizeSelector selector;

    public final IComboLabel createLabel(final String name) {
      return new PaperSizeItem(name);
    }

  PaperSizeFactory( final PaperSizeSelector selector) {
      this.selector = selector;
    }
}
