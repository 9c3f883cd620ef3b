package com.galdalix.deskunpdf.controller;

class SetViewModeOneTask implements Runnable {
    final Controller controller;

    SetViewModeOneTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Deferred switch of the controller to view mode 1.
     */
    @Override
    public final void run() {
        Controller.setViewMode(this.controller, 1);
    }
}
