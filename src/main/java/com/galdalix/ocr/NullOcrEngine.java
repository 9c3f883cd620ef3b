/*
 * An OcrEngine that does nothing: init and addPage ignore their arguments, commit reports success
 * and getDocument returns null.
 */
package com.galdalix.ocr;

import com.galdalix.common.app.PromptDisplayer;
import com.galdalix.stingray.ddpdf.PageSequence;

import de.intarsys.pdf.pd.PDDocument;

import java.io.File;

public class NullOcrEngine implements OcrEngine
{
	@Override
	public void addPage(PageSequence newPages)
	{
	}

	@Override
	public boolean commit()
	{
		return true;
	}

	@Override
	public PDDocument getDocument()
	{
		// Callers get no document here, so they must accept null.
		return null;
	}

	@Override
	public void init(File defaultPdf, int groupSize, String langIso3, int customDPI, int compression,
			PromptDisplayer pleaseWait)
	{
	}
}
