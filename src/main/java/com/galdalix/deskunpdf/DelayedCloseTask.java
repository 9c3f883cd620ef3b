/*
 * Sleeps two seconds on whatever thread runs it, then hands CloseConverterTask to the Swing event
 * thread, which closes the window.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.util.Utils;

import javax.swing.SwingUtilities;

class DelayedCloseTask implements Runnable {
  final ConversionLoop owner;

  DelayedCloseTask(final ConversionLoop owner) {
    this.owner = owner;
  }

  public void run() {
    Utils.sleep(2000L);
    SwingUtilities.invokeLater(new CloseConverterTask(this));

  }

}
