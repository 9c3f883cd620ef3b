/*
 * Holds only its controller; all renaming is done by Controller.renameCurrentProfile.
 */
package com.galdalix.deskunpdf.controller;

class RedrawTask implements Runnable {
    final Controller controller;

    RedrawTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Action "profileRename": renames the current profile.
     */
    @Override
    public final void run() {
        this.controller.renameCurrentProfile();
    }
}
