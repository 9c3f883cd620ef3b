/*
 * Makes XMLWriterWrapper produce DocBookWriter wrappers and DocBookWriterException failures, which
 * supplies the state that DocBookWriter's stream constructor copies.
 */
package com.galdalix.stingray.docrenderimpl.xml;

import com.galdalix.common.io.XMLWriterWrapper;
import com.galdalix.common.io.XMLWriterWrapper.Factory;
import com.galdalix.common.io.XMLWriterWrapper.Factory.XMLWrapperException;

import java.io.OutputStream;

import javolution.xml.stream.XMLStreamWriter;

final class DocBookWriterFactory extends Factory {

	/** Factory constructor */
	DocBookWriterFactory(OutputStream os) { super(os); }
	
	/** Wrapper factory. */
	@Override
	protected XMLWriterWrapper createWrapper(XMLStreamWriter xml) { return new DocBookWriter(xml); }

	/**
	 * Hands over this factory with the wrapper and the cause, so the exception keeps all three.
	 */
	@Override
	protected XMLWrapperException createException(Object wrapper, Exception e) {
		return new DocBookWriterException(this, wrapper, e);
	}
}
