package com.galdalix.deskunpdf.controller;

class RedrawTask implements Runnable {
    final Controller controller;

    RedrawTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Deferred redraw call, made on the controller when the task runs.
     */
    @Override
    public final void run() {
        this.controller.redraw();
    }
}
