package com.galdalix.deskunpdf.controller;

class RefreshPreviewAltTask implements Runnable {
    final Controller controller;

    RefreshPreviewAltTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Same effect as RefreshPreviewTask: both call refresh on the task runner.
     */
    @Override
    public final void run() {
        this.controller.components.getTaskRunner().refresh();
    }
}
