package com.galdalix.deskunpdf.controller;

class ProcessTask implements Runnable {
    final Controller controller;

    ProcessTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Deferred processDocuments call, so it can be posted to a queue or thread.
     */
    @Override
    public final void run() {
        this.controller.processDocuments();
    }
}
