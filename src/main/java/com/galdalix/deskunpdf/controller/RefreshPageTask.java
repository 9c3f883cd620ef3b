package com.galdalix.deskunpdf.controller;

import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;

class RefreshPageTask implements Runnable {
    final PdfDocumentModel page;
    final Controller controller;

    RefreshPageTask(Controller controller, PdfDocumentModel page) {
        this.controller = controller;
        this.page = page;
    }

    @Override
    public final void run() {
        // The document is made active before its view is invalidated.
        this.controller.selectDocument(page);
        // A full invalidation for any page state other than 1.
        this.controller.components.getDocumentView().invalidate(page.getState() != 1);
    }
}
