/*
 * Refreshes status, the document view and the actions for a model delivered by a ResultForwarder,
 * reaching the controller through the forwarder's controller field.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;

class ImageRefreshTask implements Runnable {
    final Object page;
    final ResultForwarder controller;

    ImageRefreshTask(ResultForwarder forwarder, Object page) {
        this.controller = forwarder;
        this.page = page;
    }

    @Override
    public final void run() {
        // The page is stored as Object; anything other than a PdfDocumentModel fails here with a
        // ClassCastException.
        PdfDocumentModel model = (PdfDocumentModel)page;
        controller.controller.updateStatus(model);
        // The view is invalidated only after the model refresh and before refreshActions.
        controller.controller.components.getDocumentView().invalidate(true);
        controller.controller.refreshActions();
    }
}
