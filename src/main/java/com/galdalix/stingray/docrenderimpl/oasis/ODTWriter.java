/*
 * Writes OpenDocument text XML through a fluent layer over XMLWriterWrapper. Each helper binds a
 * fixed namespace prefix (office, style, text, draw, svg, fo, xlink, manifest) to an element or
 * attribute call and returns this, so calls chain. A shared static prefix map feeds both the
 * declare-all helper and single-prefix lookups. A writer is built either from a stream, by copying
 * the state of a wrapper made by ODTWriterFactory, or around an existing XMLStreamWriter.
 */
package com.galdalix.stingray.docrenderimpl.oasis;

import com.galdalix.common.io.XMLWriterWrapper;
import com.galdalix.common.io.XMLWriterWrapper.Factory;
import com.galdalix.stingray.styledtext.Anchor;

import java.io.OutputStream;
import java.util.Map;

import javolution.util.FastMap;
import javolution.xml.stream.XMLStreamWriter;

/** Fluent class to write ODT/OpenOffice documents.
 */
@SuppressWarnings("deprecation")
class ODTWriter extends XMLWriterWrapper {

	/**
	 * Adds a manifest file-entry with media type image/png whose full-path is the given value.
	 */
	ODTWriter writeCharacters(CharSequence value) {
		return addManifestEntry("image/png", value);
	}

	ODTWriter addXmlEntry(CharSequence fullPath) {
		return addManifestEntry("text/xml", fullPath);
	}

	/**
	 * Writes an empty manifest:file-entry element, so its attributes follow directly after it.
	 */
	ODTWriter addManifestEntry(CharSequence mediaType, CharSequence fullPath) {
		writeEmptyElementWithPrefix("manifest", "file-entry");
		writeAttributeWithPrefix("manifest", "media-type", mediaType);
		writeAttributeWithPrefix("manifest", "full-path", fullPath);
		return this;
	}

	/**
	 * Opens text:a and leaves it open for the caller's content. A NAME_REFERENCE target "intro"
	 * becomes href "#intro"; other anchor values are written unchanged.
	 */
	ODTWriter writeAnchor(Anchor ref) {
		return 
			startText("a")
			.writeXlinkAttribute("type", "simple")
			.writeXlinkAttribute("href", (ref.getType() == Anchor.NAME_REFERENCE ? "#" : "") + ref.getValue());
	}

	/**
	 * Closes the text:a element that writeAnchor opened.
	 */
	ODTWriter printOpenTagDepth() {
		return endText("a");
	}

	/**
	 * Writes the start tag, the text and the end tag as one element under the given prefix.
	 */
	ODTWriter writeElement(CharSequence _namespace, CharSequence localName, String value) {
		writeStartElementWithPrefix(_namespace, localName);
		writeText(value);
		writeEndElementWithPrefix(_namespace, localName);
		return this;
	}

	/** Declares all known namespaces on the current element. */ 
	ODTWriter printTagSuffix() {
		// Declares every registered prefix on the element that is currently open.
		for (Map.Entry<String, String> i : namespaces.entrySet())
			writeNamespaceDeclaration(i.getKey(), i.getValue());
		return this;
	}

	ODTWriter writeOfficeVersion() {
		writeAttributeWithPrefix("office", "version", "1.0");
		return this;
	}

	ODTWriter writeStyleElement(CharSequence localName) {
		writeEmptyElementWithPrefix("style", localName);
		return this;
	}

	ODTWriter writeTextElement(CharSequence localName) {
		writeEmptyElementWithPrefix("text", localName);
		return this;
	}

	ODTWriter startOffice(CharSequence localName) {
		writeStartElementWithPrefix("office", localName);
		return this;
	}

	ODTWriter endOffice(CharSequence localName) {
		writeEndElementWithPrefix("office", localName);
		return this;
	}

	ODTWriter startStyle(CharSequence localName) {
		writeStartElementWithPrefix("style", localName);
		return this;
	}

	ODTWriter endStyle(CharSequence localName) {
		writeEndElementWithPrefix("style", localName);
		return this;
	}

	ODTWriter startDraw(CharSequence localName) {
		writeStartElementWithPrefix("draw", localName);
		return this;
	}

	ODTWriter endDraw(CharSequence localName) {
		writeEndElementWithPrefix("draw", localName);
		return this;
	}

	ODTWriter startText(CharSequence localName) {
		writeStartElementWithPrefix("text", localName);
		return this;
	}

	ODTWriter endText(CharSequence localName) {
		writeEndElementWithPrefix("text", localName);
		return this;
	}

	ODTWriter writeStyleAttribute(CharSequence localName, CharSequence value) {
		writeAttributeWithPrefix("style", localName, value);
		return this;
	}

	ODTWriter writeDrawAttribute(CharSequence localName, CharSequence value) {
		writeAttributeWithPrefix("draw", localName, value);
		return this;
	}

	ODTWriter writeSvgAttribute(CharSequence localName, CharSequence value) {
		writeAttributeWithPrefix("svg", localName, value);
		return this;
	}

	ODTWriter writeTextAttribute(CharSequence localName, CharSequence value) {
		writeAttributeWithPrefix("text", localName, value);
		return this;
	}

	ODTWriter writeFoAttribute(CharSequence localName, CharSequence value) {
		writeAttributeWithPrefix("fo", localName, value);
		return this;
	}

	ODTWriter writeXlinkAttribute(CharSequence localName, CharSequence value) {
		writeAttributeWithPrefix("xlink", localName, value);
		return this;
	}

	@Override
	public void writeNonBreakingSpace() {
		// Emits the ODF space element as raw markup, so it is not escaped as text.
		writeRaw("<text:s/>");
	}

	@Override
	public void writeDefaultNamespace(CharSequence prefix) {
		// A prefix missing from the map is skipped rather than declared without a URI.
		if (!namespaces.containsKey(prefix))
			return;
		writeNamespaceDeclaration(prefix, namespaces.get(prefix));
	}

	/**
	 * Static and shared by all instances; each construction rewrites the same keys, so the map
	 * holds one entry per prefix.
	 */
	static FastMap<String, String> namespaces = new FastMap<String, String>(); 

	// Registers the known namespace prefixes on every construction
	{
		namespaces.put("dc", "http://purl.org/dc/elements/1.1/");
		namespaces.put("xlink", "http://www.w3.org/1999/xlink");
		namespaces.put("fo", "urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0");
		namespaces.put("meta", "urn:oasis:names:tc:opendocument:xmlns:meta:1.0");
		namespaces.put("style", "urn:oasis:names:tc:opendocument:xmlns:style:1.0");
		namespaces.put("text", "urn:oasis:names:tc:opendocument:xmlns:text:1.0");
		namespaces.put("table", "urn:oasis:names:tc:opendocument:xmlns:table:1.0");
		namespaces.put("draw", "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0");
		namespaces.put("svg", "urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0");
		namespaces.put("office", "urn:oasis:names:tc:opendocument:xmlns:office:1.0");
	}

	public static Factory createFactory4(OutputStream os) {
		return new ODTWriterFactory(os);
	}

	// Factory constructor
	ODTWriter(OutputStream os) {
		// The superclass gets no stream writer here. The next line copies in the state of a
		// wrapper built by the factory, and only then does startDocument begin the XML.
		super((XMLStreamWriter) null);
		copyStateFrom(ODTWriter.createFactory4(os).getWrapper());
		startDocument();
	}

	// Wraper constructor
	ODTWriter(XMLStreamWriter xml) {
		// Used by ODTWriterFactory.createWrapper to wrap a stream writer that already exists.
		super(xml);
	}
}
