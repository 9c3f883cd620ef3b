package com.galdalix.common;

public interface Credentials2 {

	/**
	 * Retrieve the username
	 * 
	 * @return username
	 */

	String getUsername();

	/**
	 * Retrieve the password
	 * 
	 * @return password
	 */

	String getPassword();

}
