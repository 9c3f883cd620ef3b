package com.galdalix.stingray.docrenderimpl.html;

import com.galdalix.common.io.XMLWriterWrapper;

import java.io.OutputStream;

import javolution.xml.stream.XMLStreamWriter;

/**
 * Factory that writes XHTML 1.0 Strict. Every wrapper it creates carries the doctype and media
 * type below, and failures are reported as HtmlWriterException.
 */
final class XhtmlWriterFactory extends XMLWriterWrapper.Factory {
	XhtmlWriterFactory(OutputStream stream)
	{
		super(stream);
	}
	
	@Override
	protected XMLWriterWrapper createWrapper(XMLStreamWriter writer)
	{
		// Each wrapper receives the whole DOCTYPE text, including its line breaks and tabs.
		String doctype = "<!DOCTYPE html PUBLIC\n" + 
		"\t\t\"-//W3C//DTD XHTML 1.0 Strict//EN\"\n" + 
		"\t\t\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">";
		// This is the XHTML media type with UTF-8, not text/html.
		String mimeType = "application/xhtml+xml;charset=utf-8";
		return new XhtmlWriter(writer, doctype, mimeType);
	}
	
	/**
	 * Every write failure from this factory is wrapped with the factory and the object that
	 * failed.
	 */
	@Override
	protected XMLWriterWrapper.Factory.XMLWrapperException createException(Object o, Exception exception)
	{
		return new HtmlWriterException(this, o, exception);
	}

}
