package com.galdalix.deskunpdf.controller;

class ApplyStyleTask implements Runnable {
    final Controller controller;

    ApplyStyleTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Action "gettingStarted": shows the Getting Started page.
     */
    @Override
    public final void run() {
        this.controller.showStartupPage();
    }
}
