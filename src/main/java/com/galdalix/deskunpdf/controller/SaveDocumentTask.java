/*
 * Holds only its controller and hands each run to saveAllProfiles, which does the saving.
 */
package com.galdalix.deskunpdf.controller;

class SaveDocumentTask implements Runnable {
    final Controller controller;

    SaveDocumentTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Action "profileSave": saves all profiles.
     */
    @Override
    public final void run() {
        this.controller.saveAllProfiles();
    }
}
