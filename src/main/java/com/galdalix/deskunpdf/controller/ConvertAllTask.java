package com.galdalix.deskunpdf.controller;

class ConvertAllTask implements Runnable {
    final Controller controller;

    ConvertAllTask(Controller controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // Pending option edits are committed before converting the selected documents.
        this.controller.components.getDialogs().clearStatus();
        this.controller.startConversion(this.controller.getSelectedDocuments(), null, null, false, null);
    }
}
