package com.galdalix.common.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Stack;

/**
 * A stack of PrintWriters backed by temporary files.
 *
 */
public class TextWriterStack {
	
	public TextWriterStack(String prefix, OutputStream os) {
		this.prefix = prefix;
		this.current = new TempFileTextWriter(os);
	}
	
	/**
	 * Returns the writer just below the top, or null when nothing has been pushed.
	 */
	public final PrintWriter getPreviousWriter() {
		if (this.previous == null) return null;
		return this.previous.getWriter();
	}
	
	public final OutputStream getPreviousStream() {
		if (this.previous == null) return null;
		// flush writer before using stream
		this.previous.getWriter().flush();
		return this.previous.getStream();
	}
	
	public final PrintWriter getWriter() {
		return this.current.getWriter();
	}
	
	public final OutputStream getStream() {
		// flush writer before using stream
		getWriter().flush();
		return this.current.getStream();
	}
	
	/**
	 * The temp file is made before the stack changes, so a failure here leaves current and
	 * previous as they were.
	 */
	public final void pushWriter() throws IOException {
		File tf = File.createTempFile(this.prefix, null);
		TempFileTextWriter ndict = new TempFileTextWriter(tf);
		// flush the current entry before using it
		getWriter().flush();
		// Set the next entry
		this.savedWriters.push(this.current);
		this.previous = this.current;
		this.current = ndict;
	}
	
	public final void popWriter() throws IOException {
		// Popping with nothing pushed does nothing, so the bottom writer is never merged here.
		if (this.previous == null) return;
		// flush before using writer.
		getWriter().flush();
		TempFileTextWriter onDeck = this.current;
		this.current = (TempFileTextWriter) this.savedWriters.pop();
		// previous always mirrors the top of savedWriters, or is null once that stack is empty.
		this.previous =
			this.savedWriters.empty()
				? null
				: (TempFileTextWriter) this.savedWriters.peek();
		// flush now that current and previous have changed, before stream changes.
		getWriter().flush();
		// The lower writer is flushed first, so the popped file's text is appended after
		// everything already written to it.
		onDeck.mergeInto(this.current);
	}
	
	public final void closeWriter() {
		getWriter().close();
	}
	
	private Stack savedWriters = new Stack();
	private TempFileTextWriter current, previous;
	private String prefix;

}
