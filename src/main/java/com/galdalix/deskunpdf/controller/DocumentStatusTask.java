/*
 * Refreshes the UI for one document: the view's document status and password area are redrawn
 * before the controller updates its status for the given model.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;

class DocumentStatusTask implements Runnable {
    final PdfDocumentModel page;
    final Controller controller;

    DocumentStatusTask(Controller controller, PdfDocumentModel page) {
        this.controller = controller;
        this.page = page;
    }

    @Override
    public final void run() {
        this.controller.components.getDocumentView().updateDocumentStatus();
        this.controller.components.getDocumentView().updatePasswordArea();
        this.controller.updateStatus(page);
    }
}
