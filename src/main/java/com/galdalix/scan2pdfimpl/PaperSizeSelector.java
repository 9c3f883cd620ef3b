/*
 * Combo box of paper sizes filled from a resource list; a listener calls updatePageSize so
 * pageSize follows the selection.
 */
package com.galdalix.scan2pdfimpl;

import com.galdalix.awt.util.Util;
import com.galdalix.awt.widget.IComboLabel;
import com.galdalix.scan2pdfimpl.document.PageSize;

import javax.swing.JComboBox;

/** Holds paper sizes */
public class PaperSizeSelector extends JComboBox {
  public PaperSizeSelector() {
    Util.fillCombo( this, "/paper_sizes.dat", new PaperSizeFactory( this ) );
    // Preselects the "US Letter" entry and computes its size directly, because the listener is
    // only added afterwards.
    for( int i=0; i<getItemCount(); i++ ) {
      if(getItemAt(i).toString().equals("US Letter")) {
        setSelectedIndex(i);
        updatePageSize();
        break;
      }
    }

    addActionListener( new PaperSizeSelectorListener(this));
  }

  public final PageSize getPageSize() {
    return pageSize;
  }

  final void updatePageSize() {
    final IComboLabel item = (IComboLabel)getSelectedItem();
    if(item==null) {
      pageSize = null;
    } else {
      // Builds PageSize from the third field, then the second; for example "a|5|7" gives
      // PageSize(7, 5).
      final String dims[] = item.getLabel().split("\\|");
      pageSize = new PageSize(Integer.parseInt(dims[2]), Integer.parseInt(dims[1]));
    }
  }

  private PageSize pageSize;
}
