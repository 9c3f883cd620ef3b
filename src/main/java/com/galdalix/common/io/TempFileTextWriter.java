/*
 * Wraps an output stream in a buffered PrintWriter. The stream is either the caller's or a new
 * FileOutputStream on a temp file. mergeInto closes this writer, appends its temp file's bytes to
 * another instance's stream, then deletes the file.
 */
package com.galdalix.common.io;

import com.galdalix.common.util.StreamCopier;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Writer that stores its results in a temporary file, which
 * is merged and deleted when you call mergeInto.
 *
 */
class TempFileTextWriter {

	final PrintWriter getWriter() {
		return this.writer;
	}
	
	final OutputStream getStream() {
		return this.stream;
	}
	
	/**
	 * Needs a temp-file-backed instance. Closing first pushes buffered text into the file. The
	 * bytes go straight to the other stream, so the other writer must already be flushed, as
	 * TextWriterStack does.
	 */
	final void mergeInto(TempFileTextWriter other)
		throws IOException
	{
		this.writer.close();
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
	
	/**
	 * The caller owns this stream; tempFile stays null.
	 */
	TempFileTextWriter(OutputStream stream) {
		this.stream = stream;
		initWriter();
	}
	
	TempFileTextWriter(File tempFile)
		throws FileNotFoundException
	{
		this.tempFile = tempFile;
		this.stream =
			new FileOutputStream(this.tempFile);
		initWriter();
	}
	
	private void initWriter() {
		// OutputStreamWriter here uses the platform default charset.
		this.writer =
			new PrintWriter(
				new BufferedWriter(
					new OutputStreamWriter(this.stream)
				)
			);
	}
	
	private OutputStream stream;
	private PrintWriter writer;
	private File tempFile;
}
