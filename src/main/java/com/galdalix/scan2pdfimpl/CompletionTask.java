package com.galdalix.scan2pdfimpl;

/** Runs the import, then notifies the ui callback */
class CompletionTask implements Runnable {
    final Scan2PDFUI$2 owner;

    public final void run() {
      try {
        owner.ui.controller.importFiles(  );
      } finally {
        owner.ui.uiCallback.onTaskFinished();
      }
    }

    CompletionTask( final Scan2PDFUI$2 owner) {
      this.owner = owner;
    }
}
