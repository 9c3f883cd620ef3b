/*
 * Closes BatchConverter's application window; DelayedCloseTask queues it on the Swing event thread
 * after a pause.
 */
package com.galdalix.deskunpdf;

class CloseConverterTask implements Runnable {
  final DelayedCloseTask delayTask;

  CloseConverterTask(final DelayedCloseTask delayTask) {
    this.delayTask = delayTask;
  }

  public void run() {
    BatchConverter.applicationWindow.close();
  }

}
