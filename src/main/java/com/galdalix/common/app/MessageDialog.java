package com.galdalix.common.app;

/**
 * Lets an external class or anywhere show a message dialog displaying the
 * specified user message.
 */
public interface MessageDialog {

	/**
	 * These are the allowed values of the type argument of showMessageDialog. Implementations may
	 * branch on these numbers, so each must stay distinct.
	 */
	public static final int TYPE_INFO = 1;
	public static final int TYPE_WARNING = 2;
	public static final int TYPE_ERROR = 3;
	public static final int TYPE_QUESTION = 4;
	public static final int TYPE_CONFIRM = 5;

	/**
	 * Shows a message dialog having the title and message in the type passed
	 * as the argument.
	 * <p>
	 * An example usage:
	 * <pre>
	 *    if ( !showMessageDialog( MessageDialog.TYPE_QUESTION , "Please review" , "Are you sure you want to delete the file?" ) )
	 *    
	 *       System.out.println ( "Do NOT delete the file" )
	 * </pre>
	 * 
	 * @param type type of this message dialog, can be {@link #TYPE_INFO}, {@link #TYPE_WARNING}, 
	 *        {@link #TYPE_ERROR}, {@link #TYPE_QUESTION}, or {@link #TYPE_CONFIRM}
	 * @param title title of the message dialog
	 * @param message the user message to display in this dialog
	 * 
	 * @return the user's answer to the dialog
	 */
	public boolean showMessageDialog( int type , String title , String message );

}
