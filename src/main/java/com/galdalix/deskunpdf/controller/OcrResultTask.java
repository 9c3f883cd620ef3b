/*
 * Applies a result from OcrResultHandler: casts it to PdfDocumentModel, updates the controller's
 * status for it, then refreshes the actions.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;

class OcrResultTask implements Runnable {
    final Object result;
    final OcrResultHandler handler;

    OcrResultTask(OcrResultHandler handler, Object result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public final void run() {
        // A result of any other type throws a ClassCastException.
        PdfDocumentModel model = (PdfDocumentModel)this.result;
        this.handler.controller.updateStatus(model);
        this.handler.controller.refreshActions();
    }
}
