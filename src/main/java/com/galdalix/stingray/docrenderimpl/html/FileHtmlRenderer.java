/*
 * Opens the HTML renderer's output through the HTML 4.01 writer factory, so the page gets an HTML
 * doctype and content type instead of XHTML ones.
 */
package com.galdalix.stingray.docrenderimpl.html;

import com.galdalix.stingray.docrender.DocRenderException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FileHtmlRenderer extends HtmlRenderer {

	@Override
	protected void openOutput(File file) {
		try {
			writerFactory = HtmlWriter.createHtmlFactory(new FileOutputStream(file));
		} catch (FileNotFoundException ex) {
			throw new DocRenderException(ex);
		}
	}

}
