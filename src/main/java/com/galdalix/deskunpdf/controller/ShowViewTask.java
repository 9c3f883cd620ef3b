package com.galdalix.deskunpdf.controller;

class ShowViewTask implements Runnable {
    final Controller controller;

    ShowViewTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Action "convertCurrentPage": converts the page shown in the viewer.
     */
    @Override
    public final void run() {
        this.controller.convertCurrentPage();
    }
}
