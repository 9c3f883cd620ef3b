/*
 * A File whose canWrite always returns false; everything else is inherited from File.
 */
package com.galdalix.common.io;

import java.io.File;
import java.net.URI;

public class ReadOnlyFile extends File {

	public ReadOnlyFile(File parent, String child) {
		super(parent, child);
	}

	/**
	 * Takes the absolute path, so a relative File becomes absolute.
	 */
	public ReadOnlyFile(File file) {
		super(file.getAbsolutePath());
	}

	public ReadOnlyFile(String parent, String child) {
		super(parent, child);
	}

	public ReadOnlyFile(String path) {
		super(path);
	}

	public ReadOnlyFile(URI uri) {
		super(uri);
	}

	public final boolean canWrite() {
		return false;
	}

}
