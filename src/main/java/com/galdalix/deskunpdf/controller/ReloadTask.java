package com.galdalix.deskunpdf.controller;

class ReloadTask implements Runnable {
    final Controller controller;

    ReloadTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Deferred reload call, made on the controller when the task runs.
     */
    @Override
    public final void run() {
        this.controller.reload();
    }
}
