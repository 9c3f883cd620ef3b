/*
 * Holds one pipe-separated paper size line and shows its first field.
 */
package com.galdalix.scan2pdfimpl;

import com.galdalix.awt.widget.IComboLabel;

/** A paper size item */
class PaperSizeItem implements IComboLabel {
  String value;

  public final String getLabel() {
    return value;
  }

  /**
   * Needs a '|' in value; for example "a|b|c" displays as "a".
   */
  public final String toString() {
    return value.substring( 0, value.indexOf( '|' ) );
  }

  PaperSizeItem(String value) {
    this.value = value;
  }
}
