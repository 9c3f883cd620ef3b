package com.galdalix.deskunpdf.controller;

class ConvertAllAltTask implements Runnable {
    final Controller controller;

    ConvertAllAltTask(Controller controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // Same steps as ConvertAllTask: commit the option edits, then convert the selected documents.
        this.controller.components.getDialogs().clearStatus();
        this.controller.startConversion(this.controller.getSelectedDocuments(), null, null, false, null);
    }
}
