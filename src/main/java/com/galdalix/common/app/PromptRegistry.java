package com.galdalix.common.app;

import com.galdalix.common.exception.DDException;

import java.util.Map;

import javolution.util.FastMap;

/**
 * Keeps the registered prompts by their alias and asks them on request.
 */
public class PromptRegistry {
	
	/**
	 * Registers a Prompt in this framework
	 * 
	 * @param prompt Prompt to register
	 * @throws NullPointerException if prompt is null
	 */
	public final void register( Prompt prompt ) {
		
		// Keyed by the prompt's own alias. A second prompt with the same alias replaces the first.
		prompts.put( prompt.getAlias() , prompt );
	}
	

	/**
	 * Unregisters a Prompt in this framework
	 * 
	 * @param alias an object identifying this prompt
	 */
	public final void unregister( String alias ) {
		
		// Removing an unknown alias does nothing.
		prompts.remove( alias );
	}
	

	/**
	 * Returns true if this prompt is registered in this framework
	 * 
	 * @param alias an Object identifying this prompt
	 * @return a boolean indicating if this prompt is registered
	 */
	public final boolean isRegistered( String alias ) {
		
		return( prompts.containsKey( alias ) );
	}
	
	
	/**
	 * Asks the Prompt defined for the given alias with no arguments and returns
	 * the result of the prompt.
	 * @param alias the alias of the sought prompt
	 * @param alwaysShow true if forced to show the prompt, otherwise set false
	 * @return the result of the prompt
	 * @throws DDException if no prompt is registered for the alias
	 */
	public final Object ask( String alias , boolean alwaysShow ) {
		// Passes an empty array rather than null, so prompts can read args.length without a check.
		return ask( alias, alwaysShow, new Object[0] );
	}

	
	/**
	 * Asks the Prompt defined for the given alias and returns the result of the
	 * prompt.
	 * @param alias the alias of the sought prompt
	 * @param alwaysShow true if forced to show the prompt, otherwise set false
	 * @param args arguments passed to the prompt
	 * @return the result of the prompt
	 * @throws DDException if no prompt is registered for the alias
	 */
	public final Object ask( String alias , boolean alwaysShow, Object[] args ) {
		
		// The cast is needed because the map is untyped.
		final Prompt prompt = (Prompt) prompts.get( alias );
		
		// An unknown alias is an error here, unlike unregister, which ignores it.
		if ( prompt == null )
			throw new DDException( 1 , "Prompt with alias \""  +alias +"\" not found." );

		return( prompt.query( alwaysShow , args ) ); 
	}	


	// Data members
	private Map prompts = new FastMap();	
  
}
