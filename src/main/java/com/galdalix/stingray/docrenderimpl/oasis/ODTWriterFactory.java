/*
 * Makes XMLWriterWrapper produce ODTWriter wrappers and ODTWriterException failures, which
 * supplies the state that ODTWriter's stream constructor copies.
 */
package com.galdalix.stingray.docrenderimpl.oasis;

import com.galdalix.common.io.XMLWriterWrapper;
import com.galdalix.common.io.XMLWriterWrapper.Factory;
import com.galdalix.common.io.XMLWriterWrapper.Factory.XMLWrapperException;

import java.io.OutputStream;

import javolution.xml.stream.XMLStreamWriter;

final class ODTWriterFactory extends Factory {

	/** Factory constructor */
	ODTWriterFactory(OutputStream os) { super(os); }
	
	/** Wraper factory. */
	@Override
	protected XMLWriterWrapper createWrapper(XMLStreamWriter xml) { return new ODTWriter(xml); }

	/**
	 * Passes this factory along with the wrapper and the cause.
	 */
	@Override
	protected XMLWrapperException createException(Object wrapper, Exception e) {
		return new ODTWriterException(this, wrapper, e);
	}
}
