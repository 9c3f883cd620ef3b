/*
 * Keeps a current TempFileXmlWriter and a stack of saved ones. The base writer writes to the
 * caller's stream. Each pushWriter redirects output to a new temp file, and popWriter appends that
 * file's bytes to the writer beneath it. Nested output therefore lands after whatever the
 * enclosing level wrote before the pop. Pushes and pops should be balanced before closeWriter,
 * which closes only the current writer.
 */
package com.galdalix.common.io;

import com.galdalix.common.exception.DDException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Stack;

import javolution.xml.stream.XMLStreamException;
import javolution.xml.stream.XMLStreamWriter;

/**
 * A stack of XMLStreamWriters backed by temporary files.
 *
 */
public class XmlWriterStack {
	
	public XmlWriterStack(String prefix, OutputStream os) {
		this.prefix = prefix;
		this.current = new TempFileXmlWriter(os);
	}
	
	/**
	 * Returns the writer one below the top, or null at the base.
	 */
	public final XMLStreamWriter getXmlWriter() {
		if (this.previous == null) return null;
		return this.previous.getXmlWriter();
	}
	
	public final OutputStream getStream() {
		if (this.previous == null) return null;
		// flush writer before using stream
		try {
			this.previous.getXmlWriter().flush();
		} catch (XMLStreamException e) {
			throw new DDException(DDException.INPUT_OUTPUT, e);
		}
		return this.previous.getStream();
	}
	
	public final XMLStreamWriter getCurrentXmlWriter() {
		return this.current.getXmlWriter();
	}
	
	/**
	 * Flushing first keeps bytes written straight to the stream after the XML already queued.
	 */
	public final OutputStream getOutputStream() {
		// flush writer before using stream
		try {
			getCurrentXmlWriter().flush();
		} catch (XMLStreamException e) {
			throw new DDException(DDException.INPUT_OUTPUT, e);
		}
		return this.current.getStream();
	}
	
	/**
	 * After a push, previous is always the stack's top entry, the writer that was current.
	 */
	public final void pushWriter() throws IOException {
		File tf = File.createTempFile(this.prefix, null);
		TempFileXmlWriter ndict = new TempFileXmlWriter(tf);
		// flush the current entry before using it
		try {
			getCurrentXmlWriter().flush();
		} catch (XMLStreamException e) {
			throw new DDException(DDException.INPUT_OUTPUT, e);
		}
		// Set the next entry
		this.savedWriters.push(this.current);
		this.previous = this.current;
		this.current = ndict;
	}
	
	public final void popWriter() throws IOException, XMLStreamException {
		// At the base there is nothing to merge, so the call does nothing.
		if (this.previous == null) return;
		// flush before using writer.
		getCurrentXmlWriter().flush();
		// The same writeCharacters(null)-then-flush sequence XMLWriterWrapper.writeRaw uses before
		// direct byte writes, applied to the writer that receives the merged bytes.
		getXmlWriter().writeCharacters(null);
		getXmlWriter().flush();
		TempFileXmlWriter onDeck = this.current;
		// Example: base B, push A, push C gives stack [B, A], current C. Popping makes A current
		// and B previous, then C's file is appended to A's.
		this.current = (TempFileXmlWriter) this.savedWriters.pop();
		this.previous =
			this.savedWriters.empty()
				? null
				: (TempFileXmlWriter) this.savedWriters.peek();
		// flush now that current and previous have changed, before stream changes.
		getCurrentXmlWriter().flush();
		onDeck.mergeInto(this.current);
	}
	
	/**
	 * Writers still pushed are not closed, and their temp files remain.
	 */
	public final void closeWriter() {
		try {
			getCurrentXmlWriter().close();
		} catch (XMLStreamException e) {
			throw new DDException(DDException.INPUT_OUTPUT, e);
		}
	}
	
	private Stack savedWriters = new Stack();
	private TempFileXmlWriter current, previous;
	private String prefix;

}
