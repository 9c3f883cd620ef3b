package com.galdalix.deskunpdf.controller;

class ReloadTask implements Runnable {
    final Controller controller;

    ReloadTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Action "previewEnabled": turns the preview on or off.
     */
    @Override
    public final void run() {
        this.controller.setPreviewEnabled(!this.controller.isPreviewEnabled());
    }
}
