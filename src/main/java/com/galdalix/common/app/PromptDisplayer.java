package com.galdalix.common.app;

import com.galdalix.common.Credentials2;

/**
 * Defines an abstraction for an object that shows a credentials prompt to a user.
 */
public interface PromptDisplayer {

	/**
	 * Shows the prompt for the given credentials.
	 * 
	 * @param credentials the credentials object
	 * @param message message to display to the user
	 */
	public void show( Credentials2 credentials, String message );
	
	
}
