package com.galdalix.deskunpdf.controller;

class ApplyStyleTask implements Runnable {
    final Controller controller;

    ApplyStyleTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Deferred applyStyle call. The task carries no style of its own.
     */
    @Override
    public final void run() {
        this.controller.applyStyle();
    }
}
