/*
 * Carries the DocBook writer factory, the wrapper that failed and the cause; created by
 * DocBookWriterFactory.createException.
 */
package com.galdalix.stingray.docrenderimpl.xml;

import com.galdalix.common.io.XMLWriterWrapper.Factory.XMLWrapperException;

/** Exception created by the DocBook writer factory. */
class DocBookWriterException extends XMLWrapperException {
	
	static final long serialVersionUID = 4L;

	final DocBookWriterFactory owner;
	
	final Object object;

	/** Exit cause */
	final Exception exception; 
	
	DocBookWriterException(DocBookWriterFactory factory, Object wrapper, Exception e) {
		// XMLWrapperException is an inner class of Factory, so the factory is passed as its
		// enclosing instance.
		factory.super(wrapper, e);
		this.owner = factory;
		this.object = wrapper;
		this.exception = e;
	}
}
