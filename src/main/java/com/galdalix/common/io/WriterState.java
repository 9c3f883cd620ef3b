/*
 * Mutable tag name and open-tag depth for one XMLWriterWrapper, read by debug tracing.
 */
package com.galdalix.common.io;

class WriterState {
	String tag;
	int depth;
	final XMLWriterWrapper wrapper;
	
	WriterState(XMLWriterWrapper wrapper) {
		this.wrapper = wrapper;
		this.tag = "";
	}
}
