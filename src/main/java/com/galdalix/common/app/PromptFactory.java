/*
 * Declares how a Prompt is created from an alias and a credentials object.
 */
package com.galdalix.common.app;

public interface PromptFactory {

	public Prompt create( String alias, Object credentials );
	
	
}
