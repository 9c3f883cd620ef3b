package com.galdalix.common.exception;

/**
 * General problem exception to replace most root-class Exceptions.
 *
 */
public class DDException extends RuntimeException {

	private static final long serialVersionUID = -3149471064345950795L;

	/**
	 * Unclassified internal error severity.
	 * @see #getSeverity()
	 * @see #DDException(int,String,String)
	 */
	public static final int INTERNAL = 1;
	
	/**
	 * Timeout error severity.
	 * @see #getSeverity()
	 * @see #DDException(int,String,String)
	 */
	public static final int TIMEOUT = 2;
	
	/**
	 * Not found error severity.
	 * @see #getSeverity()
	 * @see #DDException(int,String,String)
	 */
	public static final int NOT_FOUND = 3;
	
	/**
	 * Bad input error severity.
	 * @see #getSeverity()
	 * @see #DDException(int,String,String)
	 */
	public static final int BAD_INPUT = 4;
	
	/**
	 * Input or Output error severity.
	 * @see #getSeverity()
	 * @see #DDException(int,String,String)
	 */
	public static final int INPUT_OUTPUT = 5;
	
	/**
	 * Warning severity.
	 * @see #getSeverity()
	 * @see #DDException(int,String,String)
	 */
	public static final int WARNING = 6;
	
	/**
	 * Fatal error severity.
	 * @see #getSeverity()
	 * @see #DDException(int,String,String)
	 */
	public static final int FATAL = 7;
	
	/**
	 * The severity of the exception.
	 * @see #getSeverity()
	 * @see #DDException(int,String,String)
	 */
	private int severity;
	
	/**
	 * The user-oriented message to display.
	 * @see #getUserMessage()
	 * @see #DDException(int,String,String)
	 */
	private String userMessage;

	/**
	 * Silence this exception so that it does not display.
	 */
	private boolean silent;

	/**
	 * Constructs the DDException with the specified severity and message.
	 * @param severity the problem severity.
	 * @param message the technical description of the problem that will not be
	 * displayed to the users.
	 */
	public DDException(int severity, String message) {
		// The user message comes from the severity, so FATAL, or any value outside INTERNAL to
		// WARNING, leaves getUserMessage null.
		this(severity, createDefaultUserMessage(severity), message, null);
	}

	/**
	 * Constructs the DDException with the specified severity and underlying
	 * cause.
	 * @param severity the problem severity.
	 * @param cause the underlying cause.
	 */
	public DDException(int severity, Throwable cause) {
		// With no technical message, getMessage falls back to the default user message, not to the
		// cause's message. For FATAL both are null.
		this(severity, createDefaultUserMessage(severity), null, cause);
	}
	
	/**
	 * Constructs the DDException with the specified severity, user message, and
	 * technical message.
	 * @param severity the problem severity.
	 * @param userMessage the message that may be displayed to the users.
	 * @param message the technical description of the problem that will not be
	 * displayed to the users.
	 */
	public DDException(int severity, String userMessage, String message) {
		// The user message is kept as passed, even when null. It is not replaced by the severity
		// default.
		this(severity, userMessage, message, null);
	}
	
	/**
	 * Constructs the DDException with the specified severity, user message, and
	 * an underlying cause.
	 * @param severity the problem severity.
	 * @param userMessage the message that may be displayed to the users.
	 * @param cause the underlying cause.
	 */
	public DDException(int severity, String userMessage, Throwable cause) {
		// The technical message is null here, so getMessage reports the user message.
		this(severity, userMessage, null, cause);
	}
	
	/**
	 * Constructs a DDException with the specified severity, user message, and
	 * an underlying cause, and a special technical description.
	 * @param severity the problem severity.
	 * @param userMessage the message that may be displayed to the users.
	 * @param message the technical description of the problem that will not be
	 * displayed to the users.
	 * @param cause the underlying cause.
	 */
	public DDException(
		int severity, String userMessage,
		String message, Throwable cause
	) {
		// Throwable keeps the technical message, or the user message when that is null, so
		// getMessage is null only when both are.
		super(techMessage(userMessage, message), cause);
		// The severity is stored as given and never checked against the constants above.
		this.severity = severity;
		this.userMessage = userMessage;
	}
	
	/**
	 * Returns the severity of the exception (one of INTERNAL, 
	 * TIMEOUT, NOT_FOUND, BAD_INPUT, INPUT_OUTPUT, WARNING, or FATAL).
	 * @return the severity of the exception.
	 */
	public int getSeverity() {
		return severity;
	}
	
	/**
	 * Returns the user-oriented message of this exception.
	 */
	public String getUserMessage() {
		return userMessage;
	}
	
	/**
	 * Returns whether this exception is silenced so that it does not display.
	 */
	public final boolean isSilent() {
		// Silence starts false in every constructor and changes only through setSilent.
		return silent;
	}
	
	/**
	 * Silence this exception so that it does not display.
	 */
	public final void setSilent(boolean silent) {
		this.silent = silent;
	}
	
	/**
	 * Returns the message to display to support developers.
	 * @param userMessage a user-oriented message.
	 * @param message a special technical description specifically prepared for
	 * developers.
	 * @return message if not null, or the userMessage if message is null.
	 */
	private static String techMessage(String userMessage, String message) {
		return message == null ? userMessage : message;
	}
	
	/**
	 * Creates a default user-oriented message based on the severity of the
	 * problem.
	 * @param severity the problem severity.
	 * @return the default user-oriented message.
	 */
	private static String createDefaultUserMessage(int severity) {
		// FATAL and any severity without a case have no default text and return null.
		switch (severity) {
			case INTERNAL :
				return "Internal Error: Please contact Acme Support";
			case TIMEOUT :
				return "The operation timed out";
			case NOT_FOUND :
				return "Data not found";
			case BAD_INPUT :
				return "Invalid input";
			case INPUT_OUTPUT :
				return "Unable to read or write file";
			case WARNING :
				return "Warning";
			case FATAL :
				return null;
		}
		return null;
	}
	
	
}
