/*
 * Renders every thumbnail list cell with one reused, centered, opaque label that shows the page's
 * thumbnail image, in the list's selection colors when selected.
 */
package com.galdalix.scan2pdfimpl;

import com.galdalix.scan2pdfimpl.document.ScannedPage;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * List Cell Renderer method.
 *
 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
 */
class Thumbnails$MyCellRenderer extends JLabel implements ListCellRenderer {
  final Thumbnails thumbnails;

  public Component getListCellRendererComponent(JList list, Object value,
                                                int index, boolean isSelected, boolean cellHasFocus) {

      // Values must be ScannedPage objects; any other type throws ClassCastException.
      ScannedPage page = (ScannedPage)value;

      // set the background color and foreground color
      if(isSelected) {
           setBackground(list.getSelectionBackground());
           setForeground(list.getSelectionForeground());
      } else {
           setBackground(list.getBackground());
           setForeground(list.getForeground());
      }

      // set the Icon for JLabel component
      super.setIcon(new ImageIcon(page.getThumbnail()));
      // The same label serves every cell and is painted once per cell, so each call must reset
      // both the colors and the icon.
      return this;
  }

  public Thumbnails$MyCellRenderer(Thumbnails thumbnails) {
      super();
      this.thumbnails = thumbnails;
      // Opaque so that the background color set for each cell is actually painted.
      this.setOpaque(true);
      this.setHorizontalAlignment(JLabel.CENTER);
      this.setVerticalAlignment(JLabel.CENTER);

  }
}
