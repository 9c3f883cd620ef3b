package com.galdalix.common.app;

/**
 * Defines an abstraction for a prompt implementation.
 * <p>
 * Whatever a prompt implementation gets must be passed in as the parameter of the
 * <i>query</i> method and whatever the prompt implementation returns to the
 * calling class must be returned by the <i>query</i> method call.
 */
public interface Prompt {

	/**
	 * Returns the alias that identifies this prompt.
	 * 
	 * @return an alias id for running this Prompt
	 */
	public String getAlias();
	
	
	/**
	 * Invokes this Prompt.
	 * 
	 * @param alwaysShow true if forced to show, false otherwise
	 * @param args arguments to the prompt; these can be used for any purpose.
	 * @return the result of the prompt;
	 */
	public Object query( boolean alwaysShow, Object[] args );
	
	
}
