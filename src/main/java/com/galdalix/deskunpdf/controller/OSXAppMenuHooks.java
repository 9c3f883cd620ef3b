/*
 * Forwards the exit, preferences, about and open hooks to the controller; about runs its primary
 * action, and exit passes null to exitApplication.
 */
package com.galdalix.deskunpdf.controller;

public class OSXAppMenuHooks {
    private Controller controller;

    public OSXAppMenuHooks(Controller controller) {
        this.controller = controller;
    }

    public final void exit() {
        this.controller.exitApplication(null);
    }

    public final void preferences() {
        this.controller.applyPreferences();
    }

    public final void about() {
        this.controller.runPrimaryAction();
    }

    public final void open(String path) {
        this.controller.openFile(path);
    }
}
