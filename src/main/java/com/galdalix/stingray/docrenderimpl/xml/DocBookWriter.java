/*
 * Writes Simplified DocBook XML with fluent helpers over XMLWriterWrapper. Each helper returns
 * this so calls chain, and most come in start/end pairs that the caller must balance. writeElement
 * skips empty values, so optional metadata needs no checks. A writer is built either from a
 * stream, by copying a wrapper made by DocBookWriterFactory, or around an existing stream writer.
 */
package com.galdalix.stingray.docrenderimpl.xml;

import com.galdalix.common.io.XMLWriterWrapper;
import com.galdalix.common.io.XMLWriterWrapper.Factory;
import com.galdalix.common.util.Utils;
import com.galdalix.stingray.styledtext.Anchor;
import com.galdalix.stingray.styledtext.Anchor.AnchorType;

import java.io.OutputStream;

import javolution.xml.stream.XMLStreamWriter;

/** Fluent class to generate DocBook XML.
 */
@SuppressWarnings("deprecation")
class DocBookWriter extends XMLWriterWrapper {

	/**
	 * Opens the article root element; printTagSuffix closes it.
	 */
	DocBookWriter printOpenTagDepth() {
		writeStartElement("article");
		return this;
	}

	DocBookWriter printTagSuffix() {
		writeEndElement("article");
		return this;
	}

	DocBookWriter startSection() {
		writeStartElement("section");
		return this;
	}

	DocBookWriter endSection() {
		writeEndElement("section");
		return this;
	}

	DocBookWriter startPara() {
		writeStartElement("para");
		return this;
	}

	DocBookWriter endPara() {
		writeEndElement("para");
		return this;
	}

	DocBookWriter startPhrase() {
		writeStartElement("phrase");
		return this;
	}

	DocBookWriter endPhrase() {
		writeEndElement("phrase");
		return this;
	}

	DocBookWriter openScript(int verticalPosition) {
		// Zero writes nothing, a negative value gives superscript and a positive one gives
		// subscript. closeScript must get the same value to end the matching element.
		if (verticalPosition == 0)
			return this;
		writeStartElement((verticalPosition < 0 ? "super" : "sub") + "script");
		return this;
	}

	DocBookWriter closeScript(int verticalPosition) {
		if (verticalPosition == 0)
			return this;
		writeEndElement((verticalPosition < 0 ? "super" : "sub") + "script");
		return this;
	}
	
	DocBookWriter startEmphasis() {
		writeStartElement("emphasis");
		return this;
	}

	DocBookWriter endEmphasis() {
		writeEndElement("emphasis");
		return this;
	}

	DocBookWriter writeLink(Anchor ref) {
		AnchorType type = ref.getType();
		// A NAME_REFERENCE anchor becomes link with linkend; any other type becomes ulink with
		// url.
		writeStartElement(type == Anchor.NAME_REFERENCE ? "link" : "ulink");
		writeAttribute(type == Anchor.NAME_REFERENCE ? "linkend" : "url", ref.getValue());
		return this;
	}
	
	DocBookWriter writeCharacters(CharSequence prefix) {
		// Passes the prefix joined with " link" to writeEndElement, so writeCharacters("text")
		// passes "text link".
		writeEndElement(prefix + " link");
		return this;
	}

	DocBookWriter writeElement(CharSequence _namespace, String value) {
		// Null or empty values produce no element.
		if (Utils.isEmpty(value))
			return this;
		writeStartElement(_namespace);
		writeText(value);
		writeEndElement(_namespace);
		return this;
	}
	
	DocBookWriter writeTitle(String title) {
		return writeElement("title", title);
	}
	
	DocBookWriter writeParagraph(String value) {
		return writeElement("para", value);
	}

	DocBookWriter writeAnchoredText(Anchor ref, String value) {
		// Unanchored text is written bare. A NAME anchor gets a phrase that carries the id, other
		// anchors get a link, and either one is ended through writeCharacters.
		if (ref == null) {
			writeText(value);
			return this;
		} else if (ref.getType() == Anchor.NAME) {
			startPhrase(); // need an encapsulating element to place an identifying attribute onto
			writeAttribute("id", ref.getValue());
		} else
			writeLink(ref);
		writeText(value);
		return writeCharacters("text");
	}
	
	@Override
	public void writeNonBreakingSpace() {
		// Written raw so that the entity reference is not escaped.
		writeRaw("&nbsp;");
	}

	public static Factory createFactory5(OutputStream os) {
		return new DocBookWriterFactory(os);
	}

	// Factory constructor
	DocBookWriter(OutputStream os) {
		super((XMLStreamWriter) null);
		// Copies the state of a factory-built wrapper; the document itself is started later by
		// DocBookRenderer.open.
		copyStateFrom(DocBookWriter.createFactory5(os).getWrapper());
	}

	// Wrapper constructor
	DocBookWriter(XMLStreamWriter xml) {
		super(xml);
	}
}
