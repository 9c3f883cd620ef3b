/*
 * Before each page is processed, shows a one-based progress line on the engine's PromptDisplayer
 * with the engine's nbTotalPages; e.g. index 4 with 10 total shows "Performing OCR: Page 5 of 10".
 */
package com.galdalix.ocr.impl;

import com.galdalix.common.Credentials2;
import com.galdalix.ocr.IPageCallback;

/*
 * Reports OCR progress for each page.
 */
class OCRPageCallback implements IPageCallback {

    final Credentials2 progressTarget;
    final OCRImplStingray ocr;

    OCRPageCallback(OCRImplStingray ocr, final Credentials2 progressTarget) {
        this.ocr = ocr;
        this.progressTarget = progressTarget;
    }

    @Override
    public final void onBeforeProcess(final int pageNo) {
        ocr.status.show(progressTarget, "Performing OCR: Page " + (pageNo + 1) + " of "
                + ocr.nbTotalPages);
    }

}
