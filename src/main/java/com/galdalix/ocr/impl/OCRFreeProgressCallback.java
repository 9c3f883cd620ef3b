/*
 * Turns the zero-based page index given to onPage into a progress line on the engine's
 * PromptDisplayer; e.g. index 0 with 12 total pages shows "Performing OCR: Page 1 of 12".
 */
package com.galdalix.ocr.impl;

import com.galdalix.common.Credentials2;
import com.galdalix.free.ocr.OcrPageListener;

/*
 * Reports OCR progress for each page.
 */
class OCRFreeProgressCallback implements OcrPageListener {

	final Credentials2 target;
	final OCRImplFree ocr;

	OCRFreeProgressCallback(OCRImplFree ocr, final Credentials2 target) {
		this.ocr = ocr;
		this.target = target;
	}

	@Override
	public final void onPage(final int pageNo) {
		ocr.status.show(target, "Performing OCR: Page " + (pageNo + 1)
				+ " of " + ocr.nbTotalPages);
	}

}
