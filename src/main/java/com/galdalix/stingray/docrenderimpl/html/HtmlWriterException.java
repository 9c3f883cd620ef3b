package com.galdalix.stingray.docrenderimpl.html;

import com.galdalix.common.io.XMLWriterWrapper;

/**
 * Wraps an exception raised while the XHTML writer factory writes output.
 */
class HtmlWriterException extends XMLWriterWrapper.Factory.XMLWrapperException {

	static final long serialVersionUID = 0x02l;

	/**
	 * The superclass is an inner class of the factory, so the qualified super call binds it to the
	 * given factory.
	 */
	HtmlWriterException(XhtmlWriterFactory factory, Object where, Exception exception) {
		factory.super(where, exception);
	}
}
