package com.galdalix.scan2pdfimpl;

/** Runs the import, then notifies the ui callback */
class CompletionTask implements Runnable {
    final MyAction owner;

    public final void run() {
      try {
        owner.ui.controller.importImages(  );
      } finally {
        owner.ui.uiCallback.hideWaitCursor();
      }
    }

    CompletionTask( final MyAction owner) {
      this.owner = owner;
    }
}
