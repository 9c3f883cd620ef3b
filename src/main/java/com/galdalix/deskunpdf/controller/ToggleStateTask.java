package com.galdalix.deskunpdf.controller;

class ToggleStateTask implements Runnable {
    final Controller controller;

    ToggleStateTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Always passes true to toggleState. This task keeps no state of its own.
     */
    @Override
    public final void run() {
        Controller.toggleState(this.controller, true);
    }
}
