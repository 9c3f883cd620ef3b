/*
 * Runnable that defers a call to the controller's applyPreferences.
 */
package com.galdalix.deskunpdf.controller;

class PreferencesTask implements Runnable {
    final Controller controller;

    PreferencesTask(Controller controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        this.controller.applyPreferences();
    }
}
