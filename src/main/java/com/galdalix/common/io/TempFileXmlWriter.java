/*
 * Produces tab-indented XML through a Javolution stream writer over either a caller's stream or a
 * temporary file, and can append a temporary file's finished bytes to another writer's stream.
 * Callers write via getXmlWriter, then call mergeInto once on the temp-file instance; after that
 * its writer and stream are closed.
 */
package com.galdalix.common.io;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.StreamCopier;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javolution.xml.stream.XMLOutputFactory;
import javolution.xml.stream.XMLStreamException;
import javolution.xml.stream.XMLStreamWriter;

/**
 * Writer that stores its results in a temporary file, which
 * is merged and deleted when you call mergeInto.
 *
 */
class TempFileXmlWriter {

	final XMLStreamWriter getXmlWriter() {
		return this.xmlWriter;
	}
	
	final OutputStream getStream() {
		return this.stream;
	}
	
	/**
	 * Needs an instance built from a File, since tempFile stays null otherwise; closing the writer
	 * first pushes its pending output into the file before it is read back. The target's stream is
	 * flushed but left open.
	 */
	final void mergeInto(TempFileXmlWriter other)
		throws IOException, XMLStreamException
	{
		this.xmlWriter.close();
		this.stream.close();
 		OutputStream os = other.getStream();
		BufferedInputStream bis = 
			new BufferedInputStream(
				new FileInputStream(this.tempFile)
			);
		StreamCopier.copy(bis, os, false);
		bis.close();
		os.flush();
		// don't keep it around...
		this.tempFile.delete();
	}
	
	TempFileXmlWriter(OutputStream stream) {
		this.stream = stream;
		initWriter();
	}
	
	TempFileXmlWriter(File tempFile)
		throws FileNotFoundException
	{
		this.tempFile = tempFile;
		this.stream =
			new FileOutputStream(this.tempFile);
		initWriter();
	}
	
	private void initWriter() {
		this.factory = XMLOutputFactory.newInstance();
		this.factory.setProperty("javolution.xml.stream.indentation", "\t");
		try {
			this.xmlWriter = this.factory.createXMLStreamWriter(this.stream);
		} catch (XMLStreamException e) {
			throw new DDException(DDException.INPUT_OUTPUT, e);
		}
	}
	
	private OutputStream stream;
	private XMLStreamWriter xmlWriter;
	private XMLOutputFactory factory;
	private File tempFile;
}
