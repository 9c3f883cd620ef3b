/*
 * Fills result[0] with a document's OCR choices, taken from the document's option cache under the
 * query alias or, when absent, asked through the OCR dialog and then cached.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.stingray.options.ObjectCache;

class OCROptionsTask implements Runnable {
    final PdfDocumentModel page;
    final Object[] result;
    final OCRImagePagesQuery query;

    OCROptionsTask(OCRImagePagesQuery query, PdfDocumentModel page, Object[] result) {
        this.query = query;
        this.page = page;
        this.result = result;
    }

    @Override
    public final void run() {
        ObjectCache cache = this.page.getOptions();
        result[0] = cache.get(this.query.getAlias());
        // Null means no cached answer, so the document is selected and the dialog is shown.
        if (result[0] == null) {
            this.query.controller.selectDocuments(new PdfDocumentModel[]{this.page});
            IOCROptionsDialog dialog = this.query.listener.getOcrDialog();
            dialog.setName(this.page.getDisplayName());
            dialog.invoke();
            // Index 0 holds the OCR flag and index 1 the discard-images flag.
            result[0] = new boolean[]{dialog.isOCR(), dialog.isDiscardImages()};
            cache.put(this.query.getAlias(), result[0]);
        }
    }
}
