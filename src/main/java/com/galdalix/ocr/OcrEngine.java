package com.galdalix.ocr;

import com.galdalix.common.app.PromptDisplayer;
import com.galdalix.stingray.ddpdf.PageSequence;

import de.intarsys.pdf.pd.PDDocument;

import java.io.File;

/**
 * Interface to different wrappers of the OCR engine.
 */
public interface OcrEngine
{
	/**
	 * Key pointing to which OcrEngine implementation to use
	 */
	static final String IMPL_KEY = "app.stingray.ocrimpl";

	/**
	 * OcrAvailability.getEngine obtains the implementation through the setting named by IMPL_KEY.
	 */
	void init(File defaultPdf, int groupSize, String langIso3, int customDPI, int compression,
			PromptDisplayer pleaseWait);

	void addPage(PageSequence newPages);

	boolean commit();

	PDDocument getDocument();
}
