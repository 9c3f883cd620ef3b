package com.galdalix.deskunpdf.controller;

class UpdateTask implements Runnable {
    final Controller controller;

    UpdateTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Deferred updateDisplay call. It carries nothing beyond the controller.
     */
    @Override
    public final void run() {
        this.controller.updateDisplay();
    }
}
