package com.galdalix.deskunpdf.controller;

class ShowViewTask implements Runnable {
    final Controller controller;

    ShowViewTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Deferred showView call. It holds only the controller reference.
     */
    @Override
    public final void run() {
        this.controller.showView();
    }
}
