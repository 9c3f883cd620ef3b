package com.galdalix.common.io;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import javolution.xml.stream.XMLStreamException;
import javolution.xml.stream.XMLStreamWriter;

/**
 * Wrapper around an OutputStream/XMLWriter pair to automatically create
 * temporary files, write to them, and merge them into previous files,
 * discarding the temporary files in the process.
 *
 */
public class XMLWriterWrapper {

	/**
	 * For constructing multiple XMLWriterWrappers.
	 *
	 */
	public static class Factory {
		private XmlWriterStack stack;
		private XMLWriterWrapper wrapper;
		// The underlying output stream, closed by close().
		private OutputStream output;
		
		/**
		 * Pushes a new writer and sets the tag name in the WriterState object
		 * of the new wrapper.
		 * @param tag the tag name.
		 * @return the new wrapper.
		 */
		public final XMLWriterWrapper setTagName(String tag) {
			// In debug mode the previous wrapper's tag is printed first, followed by the push
			// trace.
			if (debug) {
				System.err.print(wrapper.state.tag + "<-");
			}
			pushState();
			wrapper.state.tag = tag;
			return wrapper;
		}
		
		/**
		 * Pushes a new temporary writer onto the stack and rebinds this
		 * factory to a new XMLWriterWrapper object for it.
		 * @return the new XMLWriterWrapper object.
		 */
		public final XMLWriterWrapper pushState() {
			if (debug) {
				System.err.println("PUSH");
				// History is recorded only in debug mode. enableDebug must precede the first push,
				// because each pop in debug mode removes one entry.
				stateHistory.add(wrapper.state);
			}
			try {
				stack.pushWriter();
			} catch (IOException e) {
				throw wrapException(e);
			}
			return rebindWrapper();
		}
		
		/**
		 * Pops the current writer, merging its contents into the previous one,
		 * and rebinds this factory to a new XMLWriterWrapper object for the
		 * now-current writer.
		 * @return the current XMLWriterWrapper object, reinitialized.
		 */
		public final XMLWriterWrapper popState() {
			if (debug) {
				System.err.print("POP");
			}
			try {
				stack.popWriter();
			} catch (IOException e) {
				throw wrapException(e);
			} catch (XMLStreamException e) {
				throw wrapException(e);
			}
			// Outside debug mode the new wrapper starts with a fresh WriterState: an empty tag and
			// zero depth.
			rebindWrapper();
			if (debug) {
				wrapper.state = (WriterState)
					stateHistory.remove(stateHistory.size()-1);
				System.err.println("->" + wrapper.state.tag);
			}
			return wrapper;
		}
		
		/**
		 * Get the XMLWriterWrapper held in this factory.
		 * @return the XMLWriterWrapper.
		 */
		public final XMLWriterWrapper getWrapper() {
			return wrapper;
		}
		
		/**
		 * Called when the client is through with it, this method will close
		 * down the OutputStream, and hence flush all information to the 
		 * actual OutputStream.
		 */
		public final void close() {
			// Only the top writer is closed. Text in any pushed writer not yet popped stays in its
			// temporary file and never reaches output.
			stack.closeWriter();
			try {
				output.close();
			} catch (IOException e) {
				throw wrapException(e);
			}
		}
		
		/**
		 * Disables the non-breaking space substitution of
		 * XMLWriterWrapper.writeText(String).
		 */
		public final void disableIndentation() {
			indentEnabled = false;
		}
		
		/**
		 * Enables debugging. If enabled, tags and writer pushes and pops are
		 * traced to System.err, indented with '..' by the current depth.
		 */
		public final void enableDebug() {
			debug = true;
		}
		
		/**
		 * Create a new factory directing output to the specified stream.
		 * @param output the output stream.
		 */
		protected Factory(OutputStream output) {
			// The bottom writer writes straight to output. Only pushed writers go to temporary
			// files.
			stack =	new XmlWriterStack("acme_renderer", output);
			rebindWrapper();
			wrapper.state.tag = "ROOT";
			this.output = output;
		}
		
		/**
		 * Overriding this hook makes every push and pop produce the subclass's wrapper type.
		 */
		protected XMLWriterWrapper createWrapper(XMLStreamWriter writer) {
			return new XMLWriterWrapper(writer);
		}
		
		protected XMLWrapperException createException(Object source, Exception cause) {
			return new XMLWrapperException(source, cause);
		}

		/**
		 * Wrap the exception as a XMLWrapperException with its factory set to
		 * this.
		 * @param e the cause exception.
		 */
		private XMLWrapperException wrapException(Exception e) {
			return createException(this, e);
		}
		
		/**
		 * Each push or pop makes a new wrapper. Older wrappers keep their old writer, which a pop
		 * closes, so callers must switch to the returned wrapper.
		 */
		private XMLWriterWrapper rebindWrapper() {
			wrapper = createWrapper(stack.getCurrentXmlWriter());
			wrapper.output = stack.getOutputStream();
			wrapper.factory = this;
			return wrapper;
		}
		
		private ArrayList stateHistory = new ArrayList();
		boolean indentEnabled = true;
		boolean debug;
		
		public class XMLWrapperException
			extends DDException
		{
			private static final long serialVersionUID = 1L;
			
			protected XMLWrapperException(Object source, Exception cause) {
				// The source's toString becomes the user message and also getMessage, since no
				// technical message is passed. Severity is always INPUT_OUTPUT.
				super(DDException.INPUT_OUTPUT, source.toString(), cause);
			}
		}

	} // class Factory
	
	/**
	 * Creates a wrapper that takes over the state of the first wrapper of a
	 * new factory for the given stream.
	 * @param out the output stream.
	 */
	public XMLWriterWrapper(OutputStream out) {
		// This object shares the writer, stream, state and factory of the factory's own wrapper
		// but is a separate object. getWrapper still returns the other one.
		copyStateFrom(createFactory(out).getWrapper());
	}
	
	/**
	 * Write the DOCTYPE declaration at the current location.
	 * @param dtd the DTD declaration.
	 */
	public void writeDoctype(CharSequence dtd) {
		try {
			writer.writeDTD(dtd);
		} catch (XMLStreamException e) {
			throw wrapException(e);
		}
	}

	/**
	 * Writes the XML Declaration with UTF-8 encoding to the stream.
	 */
	public void startDocument() {
		try {
			writer.writeStartDocument("UTF-8", null);
		} catch (XMLStreamException e) {
			throw wrapException(e);
		}
	}
	
	/**
	 * Writes a special Empty Element Tag start (&lt;prefix:localName/&gt;).
	 * @param prefix the prefix for the localName.
	 * @param localName the localName.
	 */
	public void writeEmptyElementWithPrefix(
		CharSequence prefix, CharSequence localName
	) {
		writeEmptyElement(prefix + ":" + localName);
	}
	
	/**
	 * Writes a special Empty Element Tag start (&lt;name/&gt;).
	 * @param name the element name.
	 */
	public void writeEmptyElement(CharSequence name) {
		try {
			writer.writeEmptyElement(name);
		} catch (XMLStreamException e) {
			throw wrapException(e);
		}
	}
	
	/**
	 * Write an element start with a specific namespace prefix
	 * (&lt;prefix:localName&gt;).
	 * @param prefix the namespace URI's prefix.
	 * @param localName the local name.
	 */
	public void writeStartElementWithPrefix(
		CharSequence prefix, CharSequence localName
	) {
		writeStartElement(prefix + ":" + localName);
	}
	
	/**
	 * Write a start Start Tag (&lt;name&gt;).
	 * @param name the element name.
	 */
	public void writeStartElement(CharSequence name) {
		// Depth is counted only in debug mode. It drives the trace indentation and has no effect
		// on output.
		if (factory.debug) {
			++state.depth;
			printOpenTagDepth();
			System.err.print(
				name.toString() + " (" + state.depth + " open tags"
			);
			printTagSuffix();
		}
		try {
			writer.writeStartElement(name);
		} catch (XMLStreamException e) {
			throw wrapException(e);
		}
	}
	
	/**
	 * Write an element end with a specific namespace prefix
	 * (&lt;/prefix:localName&gt;).
	 * @param prefix the namespace URI's prefix.
	 * @param localName the local name.
	 */
	public void writeEndElementWithPrefix(
		CharSequence prefix, CharSequence localName
	) {
		writeEndElement(prefix + ":" + localName);
	}

	/**
	 * Write an element end (&lt;/name&gt;).
	 * @param name the element name.
	 */
	public void writeEndElement(CharSequence name) {
		// The name only feeds the trace. The writer closes its innermost open element whatever
		// name is passed, and a null name skips the depth decrement.
		if (factory.debug && name != null) {
			printOpenTagDepth();
			System.err.print("/" + name.toString() + " (level " + state.depth--);
			printTagSuffix();
		}
		try {
			writer.writeEndElement();
		} catch (XMLStreamException e) {
			throw wrapException(e);
		}
	}
	
	/**
	 * Writes a namespace specification for the given prefix. Prefixed namespace
	 * declarations are of the form 'xmlns:<prefix> = "namespace URI"'.
	 * @param prefix the namespace URI's prefix.
	 * @param namespaceURI the namespace URI to declare.
	 */
	public void writeNamespaceDeclaration(
		CharSequence prefix, CharSequence namespaceURI
	) {
		// The declaration goes through writeAttribute as xmlns:prefix, not through a namespace
		// call on the writer.
		writeAttributeWithPrefix("xmlns", prefix, namespaceURI);
	}
	
	/**
	 * Writes a namespace specification for the default namespace. Default
	 * namespace declarations are of the form xmlns="namespaceURI".
	 * @param namespaceURI the namespace URI to declare.
	 */
	public void writeDefaultNamespace(CharSequence namespaceURI) {
		writeAttribute("xmlns", namespaceURI);
	}

	/**
	 * Writes an attribute of a specific namespace
	 * (&lt;* prefix:localName="value"&gt;).
	 * @param prefix the namespace URI's prefix.
	 * @param localName the local name.
	 * @param value the attribute value to escape.
	 */
	public void writeAttributeWithPrefix(
		CharSequence prefix, CharSequence localName, CharSequence value
	) {
		writeAttribute(prefix + ":" + localName, value);
	}
	
	/**
	 * Writes an attribute with the given value (&lt;* name="value"&gt;).
	 * @param name the name of the attribute.
	 * @param value the attribute value to escape.
	 */
	public void writeAttribute(CharSequence name, CharSequence value) {
		try {
			writer.writeAttribute(name, value);
		} catch (XMLStreamException e) {
			throw wrapException(e);
		}
	}

	/**
	 * Write a string of text. Unless disabled in the factory, each pair of
	 * spaces is written as a space followed by a non-breaking space.
	 */
	public void writeText(String text) {
		if (text == null || !factory.indentEnabled) {
			writeCharacters(text);
			return;
		}
		// Each two-space run becomes a space plus a non-breaking space. "a  b" writes "a ", the
		// entity, then "b". Three spaces give "a ", the entity, " b".
		int p = 0;
		int i = 0;
		while ((i = text.indexOf("  ", i)) != -1) {
			++i;
			writeCharacters(text.substring(p,i));
			writeNonBreakingSpace();
			++i;
			p = i;
		}
		writeCharacters(text.substring(p));
	}

	/**
	 * Write an XML string, leaving it up to the caller to care that the string
	 * is properly formatted for XML.
	 * @param doc the document string.
	 */
	public void writeRaw(String doc) {
		try {
			// Everything the XML writer holds is pushed to output first, so the raw bytes follow
			// it instead of landing before it.
			writer.writeCharacters(null);
			writer.flush();
			// These bytes bypass the writer, so nothing is escaped, and doc is encoded as UTF-8.
			output.write(doc.getBytes("UTF8"));
			output.flush();
		} catch (XMLStreamException e) {
			throw wrapException(e);
		} catch (IOException e) {
			throw wrapException(e);
		}
	}
	
	/**
	 * Write a non-breaking space.
	 */
	public void writeNonBreakingSpace() {
		// The entity is written raw so that it is not escaped into an ampersand entity.
		writeRaw("&#xA0;");
	}
	
	/**
	 * Write the current indent.
	 */
	public void writeIndent() {
		writeRaw(indent);
	}

	/**
	 * Set the current indent level.
	 */
	public void setIndentLevel(int level) {
		// Level 2 gives a newline and two tabs. Zero or a negative level gives just the newline.
		indent = "\n";
		while (level-- > 0) {
			indent += "\t";
		}
	}

	/**
	 * Reset the current indent level to 0.
	 */
	public void resetIndent() {
		setIndentLevel(0);
	}

	public Factory getFactory() {
		return factory;
	}
	
	/**
	 * Create a new factory and set the output stream. See
	 * {@link Factory#setTagName}.
	 * @param out the output stream.
	 * @return the new factory.
	 */
	public static Factory createFactory(OutputStream out) {
		return new Factory(out);
	}

	/**
	 * Format an integer as a CSS hex code.
	 * @param i the value.
	 * @return the hex code.
	 */
	public static CharSequence hexCode(int i) {
		// The first two of the eight padded hex digits, the high byte, are dropped, so 0xFF336699
		// gives #336699.
		return "#" + Utils.padHex(i, 8).substring(2).toUpperCase();
	}
	
	/**
	 * Format a calendar value as the corresponding XSD type datetime string.
	 * @param c the calendar value.
	 * @return the datetime string.
	 */
	public static String formatXsdDateTime(Calendar c) {
		// negative offsets already carry their '-' sign; only '+' is added
		int offsetHours = c.get(Calendar.ZONE_OFFSET)/(1000*60*60);
		// ZONE_OFFSET is in milliseconds, so 3600000 gives "+1" and -18000000 gives "-5". Each
		// field is printed as a plain integer.
		return
			c.get(Calendar.YEAR) + "-" +
			(c.get(Calendar.MONTH)+1) + "-" +
			c.get(Calendar.DAY_OF_MONTH) + "T" +
			c.get(Calendar.HOUR_OF_DAY) + ":" +
			c.get(Calendar.MINUTE) + ":" +
			c.get(Calendar.SECOND) +
			(offsetHours < 0 ? "" : "+") + offsetHours;
	}
	
	protected XMLWriterWrapper(XMLStreamWriter writer) {
		this.writer = writer;
	}
	
	/**
	 * The state object is shared, not copied, so tag and depth changes show through both wrappers.
	 */
	protected final void copyStateFrom(XMLWriterWrapper other) {
		factory = other.factory;
		writer = other.writer;
		output = other.output;
		state = other.state;
	}
	
	/**
	 * The exception's source is this wrapper, so its user message is this wrapper's toString.
	 */
	private XMLWriterWrapper.Factory.XMLWrapperException wrapException(Exception e) {
		return factory.createException(this, e);
	}
	
	private void writeCharacters(CharSequence text) {
		try {
			writer.writeCharacters(text);
		} catch (XMLStreamException e) {
			throw wrapException(e);
		}
	}
	
	private void printOpenTagDepth() {
		for (int i = 0; i < state.depth; ++i) {
			System.err.print("..");
		}
	}
	
	/**
	 * The tag starts empty, so untagged writers print no #tag part.
	 */
	private void printTagSuffix() {
		if (state.tag.length() > 0) {
			System.err.print(" #" + state.tag);
		}
		System.err.println(")");
	}

	Factory factory;
	private XMLStreamWriter writer;
	private String indent = "\n";
	OutputStream output;
	
	WriterState state = new WriterState(this);
}
