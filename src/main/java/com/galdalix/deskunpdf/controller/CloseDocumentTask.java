package com.galdalix.deskunpdf.controller;

class CloseDocumentTask implements Runnable {
    final Controller controller;

    CloseDocumentTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Deferred closeDocument call. The controller decides which document is closed.
     */
    @Override
    public final void run() {
        this.controller.closeDocument();
    }
}
