package com.galdalix.deskunpdf.controller;

class PrintTask implements Runnable {
    final Controller controller;

    PrintTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Action "profileNew": saves the current settings as a new profile.
     */
    @Override
    public final void run() {
        this.controller.applyStoredProfile();
    }
}
