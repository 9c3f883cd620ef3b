package com.galdalix.deskunpdf.controller;

class CloseDocumentTask implements Runnable {
    final Controller controller;

    CloseDocumentTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Action "autorefresh": drops the cached page images when auto refresh is now on.
     */
    @Override
    public final void run() {
        this.controller.refreshIfAuto();
    }
}
