package com.galdalix.deskunpdf.controller;

class ProcessTask implements Runnable {
    final Controller controller;

    ProcessTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Action "convertSelectedPages": converts the pages selected in the viewer.
     */
    @Override
    public final void run() {
        this.controller.convertSelectedPages();
    }
}
