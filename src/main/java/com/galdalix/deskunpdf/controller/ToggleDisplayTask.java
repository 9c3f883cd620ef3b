/*
 * Holds only its controller; each run goes to deleteCurrentProfile, which decides what is removed.
 */
package com.galdalix.deskunpdf.controller;

class ToggleDisplayTask implements Runnable {
    final Controller controller;

    ToggleDisplayTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Action "profileDelete": deletes the current profile.
     */
    @Override
    public final void run() {
        this.controller.deleteCurrentProfile();
    }
}
