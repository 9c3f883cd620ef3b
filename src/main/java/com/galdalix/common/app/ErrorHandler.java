package com.galdalix.common.app;

/**
 * Defines an abstraction on the way errors are handled by a potential error consumer.
 */
public interface ErrorHandler {

	/**
	 * Handles the error.
	 * 
	 * @param error the error to handle
	 */
	public void handle( Throwable error );
	
	
}
