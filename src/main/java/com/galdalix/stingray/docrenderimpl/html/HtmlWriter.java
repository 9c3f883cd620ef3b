package com.galdalix.stingray.docrenderimpl.html;

import com.galdalix.common.io.XMLWriterWrapper;

import java.io.OutputStream;

import javolution.xml.stream.XMLStreamWriter;

/**
 * Writes HTML 4.01 strict markup; a variant of {@link XhtmlWriter} with an
 * HTML doctype and content type.
 */
public class HtmlWriter extends XhtmlWriter {

	private static final String htmlDoctype =
		"<!DOCTYPE html PUBLIC\n" +
		"\t\t\"-//W3C//DTD HTML 4.01//EN\"\n" +
		"\t\t\"http://www.w3.org/TR/html4/strict.dtd\">";

	private static final String htmlContentType = "text/html;charset=utf-8";

	/**
	 * The HTML 4.01 root element gets no namespace declaration, unlike the XHTML one.
	 */
	@Override
	XhtmlWriter printOpenTagDepth() {
		writeStartElement("html");
		return this;
	}

	@Override
	public void writeNonBreakingSpace() {
		// Written raw so the entity reference reaches the output unescaped.
		writeRaw("&nbsp;");
	}

	public static XMLWriterWrapper.Factory createHtmlFactory(OutputStream stream) {
		return new HtmlWriterFactory(stream);
	}

	/**
	 * For now, only {@link HtmlWriterFactory} can use this
	 * constructor.
	 */
	HtmlWriter(XMLStreamWriter writer) {
		super(writer, htmlDoctype, htmlContentType);
	}
}
