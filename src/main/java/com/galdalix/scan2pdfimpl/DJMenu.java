/*
 * Menu that always reports fixed insets of 2 pixels top and bottom and 12 pixels left and right.
 */
package com.galdalix.scan2pdfimpl;

import java.awt.Insets;

import javax.swing.JMenu;

class DJMenu extends JMenu {
  final Scan2PDFUI ui;
  
  DJMenu(Scan2PDFUI ui) {
	  super();
	  this.ui = ui;
  }

  @Override
  public Insets getInsets() {
    return new Insets(2, 12, 2, 12);
  }
}
