/*
 * Pairs a document model with a PageOutputFiles sink that writes the conversion output into a
 * folder under a given name and extension. The sink is told to expect the page count plus one
 * outputs when the conversion step accepts the parameters, and a single output otherwise. The id
 * and display name come from the document.
 */
package com.galdalix.deskunpdf.modelfacade;

import com.galdalix.common.Credentials2;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.ConversionStep;
import com.galdalix.stingray.docrender.OutputSink;
import com.galdalix.stingray.docrender.PageOutputFiles;
import com.galdalix.stingray.docrender.RenderFactory;
import com.galdalix.stingray.options.PageSelection;

public class RenderJob implements Credentials2 {
	private PdfDocumentModel document;
	private OutputSink renderer;

	public RenderJob(PdfDocumentModel model, String folder, String name,
			String ext, ConversionParams params, PageSelection sel) {
		document = model;
		// Example: for a 10-page document whose step accepts the parameters the sink expects 11
		// outputs; otherwise it expects 1.
		ConversionStep step = RenderFactory.getInfo(params);
		renderer = new PageOutputFiles(DeskModel.getGlobalOptions(),
				document.getFile(), folder, name, ext,
				(step.accepts(params) ? model.getPageCount() + 1 : 1), sel);
	}

	public final PdfDocumentModel getDocument() {
		return document;
	}

	public final OutputSink getRenderer() {
		return renderer;
	}

	@Override
	public final String getId() {
		return document.getId();
	}

	@Override
	public final String getDisplayName() {
		return document.getDisplayName();
	}
}
