package com.galdalix.stingray.jpod;

/**
 * Unchecked exception for rendering failures.
 */
public class RenderException extends RuntimeException {
	
	/**
	 * Construct with message only.
	 * 
	 * @param message		Message string.
	 * 
	 */
	public RenderException(String message) {
		super(message);
	}
	
	/**
	 * Construct with cause only.
	 * 
	 * @param cause			Causing Throwable.
	 * 
	 */
	public RenderException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * 
	 * Construct with message and cause.
	 * 
	 * @param message			Message string.
	 * @param cause				Causing Throwable.
	 * 
	 */
	public RenderException(String message, Throwable cause) {
		// Keeps both the message and the cause, so callers can wrap a failure without losing the
		// original stack trace.
		super(message, cause);
	}
}
