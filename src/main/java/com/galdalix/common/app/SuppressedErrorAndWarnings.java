package com.galdalix.common.app;

import com.galdalix.common.serial.IPersistable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Represents a list of suppressed message keys, where each message key is
 * linked to an error or warning popup (or message dialog) that should be
 * suppressed, plus a flag to suppress all messages.
 */
public class SuppressedErrorAndWarnings implements IPersistable {

	/**
	 * Class constructor.
	 */
	public SuppressedErrorAndWarnings() {
	}
	
	
	/**
	 * Class constructor.
	 * 
	 * @param suppressAll wether or not all messages should be suppressed
	 * @param suppressTheseKeys a comma-delimited list of message keys to suppress
	 */
	public SuppressedErrorAndWarnings( boolean suppressAll , String suppressTheseKeys ) {
		
		this.suppressAll = suppressAll;
		// The key string is not checked here. A null makes asList, and every method built on it,
		// throw.
		this.suppressTheseKeys = suppressTheseKeys;
	}
	

	/**
	 * Gets wether or not all messages should be suppressed.
	 * 
	 * @return <b>true</b> means suppress all messages, while <b>false</b> means
	 * check the message list to see singular messages to suppress.
	 */
	public final boolean isSuppressAll() {
		return suppressAll;
	}

	
	
	/**
	 * Gets a comma-delimited list of message keys to suppress.
	 * 
	 * @return comma-delimited list of message keys to suppress
	 */
	public final String getSuppressTheseKeys() {
		return suppressTheseKeys;
	}
	
	
	/**
	 * Gets a copy of this suppressed message list.
	 * 
	 * @return a copy of this suppressed message list
	 */
	public final SuppressedErrorAndWarnings copy() {
		
		// Strings are immutable, so the copy stays independent of this object.
		return new SuppressedErrorAndWarnings( suppressAll , suppressTheseKeys );
	}

	
	/**
	 * Returns a list of message keys in ascending order of the suppressed
	 * message list.
	 * 
	 * @return a list of message keys in ascending order
	 */
	public final List asList() {

		// StringTokenizer skips empty tokens, so "a,,b" yields [a, b] and "" yields an empty list.
		// Keys therefore cannot contain commas.
		StringTokenizer st = new StringTokenizer( suppressTheseKeys , "," );
		ArrayList keys = new ArrayList();

		while ( st.hasMoreTokens() ) {
			keys.add( st.nextToken() );
		}

		// Case-sensitive natural order, so "B" sorts before "a".
		Collections.sort( keys );
		return keys;
	}

	
	/**
	 * Sets the list of message keys to suppress.
	 * 
	 * @param keys the list containing the message keys
	 */
	public final void setList( List keys ) {

		// Keeps the caller's order without sorting; [b, a] becomes "b,a". An empty list gives "".
		int count = keys.size();
		StringBuilder key = new StringBuilder();

		for ( int i = 0 ; i < count ; i++ ) {

			if ( i > 0 )
				key.append( ',' );
			
			key.append( keys.get( i ) );
		}

		suppressTheseKeys = key.toString();
	}
	

	/**
	 * Sets wether or not all messages should be suppressed or not.
	 * 
	 * @param suppressAll indicates wether or not ALL messages should be suppressed
	 */
	public final void setSuppressAll( boolean suppressAll ) {
		this.suppressAll = suppressAll;
	}
	
	
	/**
	 * Sets the list of message keys to suppress.
	 * 
	 * @param suppressTheseKeys the list of message keys to suppress
	 */
	public final void setSuppressTheseKeys( String suppressTheseKeys ) {
		this.suppressTheseKeys = suppressTheseKeys;
	}

	
	/**
	 * Adds the specified key to the list of suppressed keys, keeping it only
	 * once in the list.
	 * 
	 * @param key the key for the message to be suppressed
	 */
	public void addKeyToSuppress( String key ) {

		List keys = asList();
		// Removing first keeps a single copy of the key. Its position does not matter, since
		// asList sorts on every read.
		keys.remove( key );
		keys.add( key );
		setList( keys );
	}	


	/**
	 * Removes the specified key from the list of suppressed keys if it
	 * exists in the list.
	 * 
	 * @param key the key for the message to be no longer suppressed
	 */
	public void removeKeyToSuppress( String key ) {

		List keys = asList();
		// List.remove drops only the first match, so a key stored twice in the string stays once.
		keys.remove( key );
		setList( keys );
	}
	
	
	/**
	 * Tells wether or not the message suppression list contains this key.
	 * 
	 * @param key the key to search for
	 * @return <b>true</b> means the key exists in the list, while <b>false</b>
	 * means otherwise
	 */
	public final boolean containsKey( String key ) {
		// Re-splits and sorts the whole string on every call. Matching is exact and
		// case-sensitive.
		return ( asList().contains( key ) );
	}

	
	// Data members
	private boolean suppressAll = false;
	private String suppressTheseKeys = "";
}
