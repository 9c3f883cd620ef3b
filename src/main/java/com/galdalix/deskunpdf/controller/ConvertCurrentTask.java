/*
 * First clears the dialogs' status, then starts a conversion of the controller's open documents,
 * with null for the remaining arguments and false for the flag.
 */
package com.galdalix.deskunpdf.controller;

class ConvertCurrentTask implements Runnable {
    final Controller controller;

    ConvertCurrentTask(Controller controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // Unlike ConvertAllTask, this converts all open documents (action "convertAll").
        this.controller.components.getDialogs().clearStatus();
        this.controller.startConversion(this.controller.getOpenDocuments(), null, null, false, null);
    }
}
