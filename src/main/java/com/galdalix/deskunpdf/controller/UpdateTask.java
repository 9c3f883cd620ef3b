/*
 * Holds only its controller; each run calls invalidatePreview and leaves the redrawing to the
 * controller.
 */
package com.galdalix.deskunpdf.controller;

class UpdateTask implements Runnable {
    final Controller controller;

    UpdateTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Action "refresh": refreshes the preview.
     */
    @Override
    public final void run() {
        this.controller.invalidatePreview();
    }
}
