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
        // The document view is updated with false before the file view is touched.
        Controller.updateDocumentView(this.controller, page, false);
        // The file view gets true for any page state other than 1.
        Controller.updateFileView(this.controller, page.getFile(), page.getState() != 1);
    }
}
