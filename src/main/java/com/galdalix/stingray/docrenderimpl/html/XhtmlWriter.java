/*
 * Fluent XHTML helpers over XMLWriterWrapper for the doctype and html root, head meta tags, IE
 * conditional comments, and divs, spans and anchors. addClass, addStyle, addSize and addPosition
 * collect classes and inline styles in two text buffers. writeClassAttribute and
 * writeStyleAttribute write each buffer as one attribute and then clear it, so anything added but
 * not written carries onto the next element that writes that attribute. The doctype and content
 * type come from the constructor, which lets HtmlWriter reuse every helper with HTML values.
 */
package com.galdalix.stingray.docrenderimpl.html;

import com.galdalix.common.io.XMLWriterWrapper;
import com.galdalix.common.util.Utils;
import com.galdalix.stingray.styledtext.Anchor;
import com.galdalix.stingray.styledtext.Anchor.AnchorType;

import java.io.OutputStream;
import java.util.Locale;

import javolution.text.TextBuilder;
import javolution.xml.stream.XMLStreamWriter;

/**
 * Writes XHTML markup through a javolution StAX writer, with helpers for the
 * divs, spans, anchors, classes and inline styles used by the HTML renderers.
 */

class XhtmlWriter extends XMLWriterWrapper {

	XhtmlWriter printTagSuffix() {
		writeDoctype(doctype);
		return this;
	}

	XhtmlWriter writeFavicon() {
		writeEmptyElement("link");
		writeAttribute("rel", "shortcut icon");
		writeAttribute("href", "http://www.vendor.example/img/icons/app-icon.ico");
		writeAttribute("type", "image/x-icon");
		return this;
	}

	XhtmlWriter writeContentTypeMeta() {
		writeEmptyElement("meta");
		writeAttribute("http-equiv", "content-type");
		writeAttribute("content", contentType);

		return this;
	}

	/**
	 * A null or empty value writes nothing, so optional document properties simply drop out.
	 */
	XhtmlWriter writeMeta(CharSequence name, CharSequence content) {
		if (Utils.isEmpty(content)) {
			return this;
		}
		writeEmptyElement("meta");
		writeAttribute("name", name);
		writeAttribute("content", content);
		return this;
	}

	/**
	 * The XHTML root carries the XHTML default namespace; HtmlWriter overrides this to write a
	 * bare html tag.
	 */
	XhtmlWriter printOpenTagDepth() {
		writeStartElement("html");
		writeDefaultNamespace("http://www.w3.org/1999/xhtml");
		return this;
	}

	XhtmlWriter closeHtml() {
		writeIndent();
		writeEndElement("html");
		return this;
	}

	XhtmlWriter openIe7Conditional() {
		return writeCharacters("if lt IE 7");
	}

	/**
	 * Writes the raw opener of a conditional comment, e.g. "if lt IE 7" gives "<!--[if lt IE 7]>";
	 * it must be matched by closeConditional.
	 */
	XhtmlWriter writeCharacters(CharSequence conditional) {
		writeIndent();
		writeRaw("<!--[" + conditional + "]>");
		return this;
	}

	XhtmlWriter closeConditional() {
		writeIndent();
		writeRaw("<![endif]-->");
		return this;
	}

	XhtmlWriter openDivById(CharSequence tagId) {
		openDiv();
		writeAttribute("id", tagId);
		return this;
	}

	XhtmlWriter openDiv() {
		writeStartElement("div");
		return this;
	}

	XhtmlWriter endDiv(CharSequence commentLengthFmt) {
		writeEndElement(commentLengthFmt + " div");
		return this;
	}

	XhtmlWriter openSpan() {
		writeStartElement("span");
		return this;
	}

	XhtmlWriter endSpan(CharSequence commentLengthFmt) {
		writeEndElement(commentLengthFmt + " span");
		return this;
	}

	/**
	 * A NAME anchor gets a name attribute, and NAME_REFERENCE gets href "#value", e.g. "#top". Any
	 * other type gets the value as href, and LINK_REFERENCE also opens in a new window. A script
	 * or data URL gets no href, but the element is still opened so the caller's close stays
	 * balanced.
	 */
	XhtmlWriter openAnchor(Anchor anchor) {
		writeStartElement("a");

		AnchorType type = anchor.getType();
		if (type == Anchor.NAME) {
			writeAttribute("name", anchor.getValue());
		} else {
			String href = (type == Anchor.NAME_REFERENCE ? "#" : "") + anchor.getValue();
			if (!isScriptUrl(href)) {
				writeAttribute("href", href);
				if (type == Anchor.LINK_REFERENCE) {
					writeAttribute("target", "_blank");        // target only allowed in transitional schema
				}
			}
		}

		return this;
	}

	private static boolean isScriptUrl(String href) {
		// Control characters, spaces and DEL are stripped and the text is lowercased with the root
		// locale before the prefix test, so "Java Script:x" or "java\tscript:x" are caught as
		// "javascript:x".
		String url = href.replaceAll("[\\x00-\\x20\\x7F]", "").toLowerCase(Locale.ROOT);
		return url.startsWith("javascript:") || url.startsWith("vbscript:") || url.startsWith("data:");
	}

	XhtmlWriter endAnchor(CharSequence commentLengthFmt) {
		writeEndElement(commentLengthFmt + " anchor");
		return this;
	}

	/**
	 * Writes current classes onto div or inline element.<br> Note: Ignored if no
	 * classes have been added.
	 */
	XhtmlWriter writeClassAttribute() {
		if (classes.length() == 0) {
			return this;
		}
		// The buffer starts with the space addClass puts before each name, so " page css-gen3" is
		// written as "page css-gen3".
		writeAttribute("class", classes.subSequence(1, classes.length()));
		classes.reset();

		return this;
	}

	/**
	 * Writes current styles onto div or inline element.<br> Note: Ignored if no
	 * styles have been added.
	 */
	XhtmlWriter writeStyleAttribute() {
		if (styles.length() == 0) {
			return this;
		}
		// The same applies to styles: ";left:10pt;top:5pt" is written as "left:10pt;top:5pt".
		writeAttribute("style", styles.subSequence(1, styles.length()));
		styles.reset();
		return this;
	}

	XhtmlWriter addClass(CharSequence name) {
		classes.append(" " + name);
		return this;
	}

	/**
	 * A zero width or height here, or a zero offset in addPosition, adds nothing, so that property
	 * is left to the stylesheet.
	 */
	XhtmlWriter addSize(int width, int height) {
		if (width != 0) {
			addStyle("width", width + "pt");
		}
		if (height != 0) {
			addStyle("height", height + "pt");
		}
		return this;
	}

	XhtmlWriter addPosition(int left, int top) {
		if (left != 0) {
			addStyle("left", left + "pt");
		}
		if (top != 0) {
			addStyle("top", top + "pt");
		}
		return this;
	}

	XhtmlWriter addStyle(CharSequence styleProperty, CharSequence styleValue) {
		styles.append(";" + styleProperty + ":" + styleValue);
		return this;
	}

	TextBuilder classes = TextBuilder.newInstance();
	TextBuilder styles = TextBuilder.newInstance();
	private static final String xhtmlDoctype = "<!DOCTYPE html PUBLIC\n" +
		"\t\t\"-//W3C//DTD XHTML 1.0 Strict//EN\"\n" +
		"\t\t\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">";

	private static final String xhtmlContentType = "application/xhtml+xml;charset=utf-8";

	private String doctype, contentType;

	/**
	 * The pattern also removes tab and newline and the codes 0x7F–0x95 and 0x98–0x9F, keeping only
	 * 0x96 and 0x97 from that block.
	 */
	@Override
	public void writeText(String text) {
		// remove control characters as they will screw up xhtml stream
		super.writeText(text.replaceAll("[\\x00-\\x1F\\x7F-\\x95\\x98-\\x9F]", ""));
	}

	public static XMLWriterWrapper.Factory createXhtmlFactory(OutputStream stream) {
		return new XhtmlWriterFactory(stream);
	}

	/**
	 * The doctype is written by printTagSuffix and the content type by writeContentTypeMeta.
	 */
	protected XhtmlWriter(XMLStreamWriter out, String doctype, String contentType) {
		super(out);
		this.doctype = doctype;
		this.contentType = contentType;
	}

}
