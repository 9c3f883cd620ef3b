package com.galdalix.deskunpdf.controller;

class SetViewModeTwoTask implements Runnable {
    final Controller controller;

    SetViewModeTwoTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Same as SetViewModeOneTask, but switches to view mode 2.
     */
    @Override
    public final void run() {
        Controller.setViewMode(this.controller, 2);
    }
}
