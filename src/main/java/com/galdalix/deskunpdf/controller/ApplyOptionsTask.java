/*
 * Runnable that defers one call to the controller's toggleView; the controller decides what
 * changes.
 */
package com.galdalix.deskunpdf.controller;

class ApplyOptionsTask implements Runnable {
    final Controller controller;

    ApplyOptionsTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Action "viewFilesPane": toggles the files pane.
     */
    @Override
    public final void run() {
        this.controller.toggleView();
    }
}
