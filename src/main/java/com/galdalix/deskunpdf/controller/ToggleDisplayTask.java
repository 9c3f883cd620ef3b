package com.galdalix.deskunpdf.controller;

class ToggleDisplayTask implements Runnable {
    final Controller controller;

    ToggleDisplayTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Flips the display flag relative to its value when the task runs.
     */
    @Override
    public final void run() {
        this.controller.setDisplayFlag(!this.controller.isDisplayFlag());
    }
}
