package com.galdalix.stingray.docrenderimpl.html;

import com.galdalix.common.io.XMLWriterWrapper;

import java.io.OutputStream;

import javolution.xml.stream.XMLStreamWriter;

/**
 * Creates {@link HtmlWriter} instances for an HTML output stream.
 */
final class HtmlWriterFactory extends XMLWriterWrapper.Factory {

	HtmlWriterFactory(OutputStream stream) {
		super(stream);
	}

	/**
	 * Wrappers from this factory carry the HTML doctype and content type instead of the XHTML
	 * ones.
	 */
	@Override
	protected XMLWriterWrapper createWrapper(XMLStreamWriter out) {
		return new HtmlWriter(out);
	}
}
