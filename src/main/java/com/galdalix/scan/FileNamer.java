package com.galdalix.scan;

import java.io.File;

/**
 * Lets the host program judge a file the scan tool is about to save to.
 */
public interface FileNamer {

	/**
	 * @return an error text that forbids saving to the file, or null to accept it
	 */
	String nameFor(File file);
}
