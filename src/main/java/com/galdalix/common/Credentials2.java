package com.galdalix.common;

public interface Credentials2 {

	/**
	 * Retrieve the identifier: the same for one item wherever it is listed
	 * 
	 * @return identifier
	 */

	String getId();

	/**
	 * Retrieve the name shown for the item
	 * 
	 * @return display name
	 */

	String getDisplayName();

}
