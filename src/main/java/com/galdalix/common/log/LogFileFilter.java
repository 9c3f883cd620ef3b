package com.galdalix.common.log;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose names end with the log file extension.
 */
final class LogFileFilter implements FilenameFilter {
	/**
	 * See {@link FilenameFilter#accept(java.io.File,java.lang.String)}.
	 */
	@Override
	public boolean accept( File dir , String name ) {
		// Case-sensitive, so ".LOG" is not accepted. This literal must match LOG_EXTENSION in
		// Logger.
		return name.endsWith( ".log" );
	}
}
