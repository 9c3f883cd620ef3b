package com.galdalix.deskunpdf.controller;

class RefreshPreviewTask implements Runnable {
    final Controller controller;

    RefreshPreviewTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Asks the controller's task runner to refresh, which starts the scan tool.
     */
    @Override
    public final void run() {
        this.controller.components.getTaskRunner().refresh();
    }
}
