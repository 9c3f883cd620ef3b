package com.galdalix.deskunpdf.controller;

import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;

class ConvertSelectedPagesTask implements Runnable {
    final Controller controller;

    ConvertSelectedPagesTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Action "convertCurrent": converts the active document with the profile's page selection.
     */
    @Override
    public final void run() {
        this.controller.startConversion(new PdfDocumentModel[] { this.controller.getActiveDocument() }, null, null, false, null);
    }
}
