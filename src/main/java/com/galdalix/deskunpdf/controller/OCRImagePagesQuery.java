/*
 * Prompt that answers the "OCRImagePages" question for the document in args[0]: it posts an
 * OCROptionsTask to the controller's UI and returns what that task wrote.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.common.app.Prompt;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;

class OCRImagePagesQuery implements Prompt {
    final ControllerComponents listener;
    final Controller controller;

    OCRImagePagesQuery(Controller controller, ControllerComponents listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final String getAlias() {
        return "OCRImagePages";
    }

    @Override
    public final Object query(boolean flag, Object[] args) {
        PdfDocumentModel model = (PdfDocumentModel)args[0];
        // The one-element array lets the posted task hand back its answer; the value returned is
        // whatever result[0] holds when post returns.
        Object[] result = new Object[1];
        controller.getUi().post(new OCROptionsTask(this, model, result));
        return result[0];
    }
}
