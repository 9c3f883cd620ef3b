package com.galdalix.stingray.docrenderimpl.oasis;

import com.galdalix.common.io.XMLWriterWrapper$Factory$XMLWrapperException;

/**
 * Write failure from an ODTWriterFactory. It keeps the factory, the failing object and the cause
 * so handlers can reach them directly.
 */
class ODTWriterException extends XMLWriterWrapper$Factory$XMLWrapperException {

	static final long serialVersionUID = 3L;
	final Object object;
	final Exception cause;
    final ODTWriterFactory factory;

	/**
	 * The superclass receives the same three values.
	 */
	ODTWriterException(ODTWriterFactory f, Object o, Exception exception)
	{
		super(f, o, exception);
		factory = f;
		object = o;
		cause = exception;
	}

}
