package com.galdalix.deskunpdf.controller;

class PrintTask implements Runnable {
    final Controller controller;

    PrintTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Deferred print call. All print choices are left to the controller.
     */
    @Override
    public final void run() {
        this.controller.print();
    }
}
