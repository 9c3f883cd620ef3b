/*
 * Closes BatchConverter's application window; DelayedCloseTask2 posts it to the Swing event
 * thread.
 */
package com.galdalix.deskunpdf;

class CloseWindowTask implements Runnable {
    final DelayedCloseTask2 outer;

    CloseWindowTask(DelayedCloseTask2 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        BatchConverter.applicationWindow.close();
    }
}
