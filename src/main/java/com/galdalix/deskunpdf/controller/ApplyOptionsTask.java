package com.galdalix.deskunpdf.controller;

class ApplyOptionsTask implements Runnable {
    final Controller controller;

    ApplyOptionsTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Deferred applyOptions call. The task carries no options of its own.
     */
    @Override
    public final void run() {
        this.controller.applyOptions();
    }
}
