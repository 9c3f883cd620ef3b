/*
 * Refreshes one document's UI. It sets the item tooltip from the current conversion status,
 * updates the controller's status, then redraws the document view's status and password area.
 * Unlike DocumentStatusTask, the controller update comes before the view refresh.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.items.ItemModel;

class TooltipUpdateTask implements Runnable {
    final ItemModel view;
    final PdfDocumentModel page;
    final Controller controller;

    TooltipUpdateTask(Controller controller, ItemModel view, PdfDocumentModel page) {
        this.controller = controller;
        this.view = view;
        this.page = page;
    }

    @Override
    public final void run() {
        this.view.setTooltipText(page, page.getConversionStatus());
        this.controller.updateStatus(page);
        this.controller.components.getDocumentView().updateDocumentStatus();
        this.controller.components.getDocumentView().updatePasswordArea();
    }
}
