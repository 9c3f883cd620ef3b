package com.galdalix.deskunpdf.controller;

class SaveDocumentTask implements Runnable {
    final Controller controller;

    SaveDocumentTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Deferred saveDocument call. The task chooses no document or path itself.
     */
    @Override
    public final void run() {
        this.controller.saveDocument();
    }
}
