/*
 * Supplies content by copying an input stream, passed in at construction, to an output stream.
 */
package com.galdalix.docq;

public abstract class StreamSource implements ContentSource {

	protected final java.io.InputStream stream;

	public StreamSource(java.io.InputStream stream) {
		this.stream = stream;
	}


	/**
	 * Copies one byte per read until end of stream, then closes the input, even when a write
	 * fails.
	 */
	public void writeTo(java.io.OutputStream os) throws java.io.IOException {
		int c;
		try {
			while ((c = stream.read()) >= 0) {
				os.write((byte) c);
			}
		} finally {
			stream.close();
		}
	}
}
