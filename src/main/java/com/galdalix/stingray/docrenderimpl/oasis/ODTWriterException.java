package com.galdalix.stingray.docrenderimpl.oasis;

import com.galdalix.common.io.XMLWriterWrapper.Factory.XMLWrapperException;

/**
 * Write failure from an ODTWriterFactory. It keeps the factory, the failing object and the cause
 * so handlers can reach them directly.
 */
class ODTWriterException extends XMLWrapperException {

	static final long serialVersionUID = 3L;
	final Object object;
	final Exception cause;
    final ODTWriterFactory factory;

	/**
	 * The superclass is an inner class of the factory, so it is bound to f and receives o and the cause.
	 */
	ODTWriterException(ODTWriterFactory f, Object o, Exception exception)
	{
		f.super(o, exception);
		factory = f;
		object = o;
		cause = exception;
	}

}
