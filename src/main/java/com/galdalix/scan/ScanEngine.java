package com.galdalix.scan;

import com.galdalix.controller.FileChooser;

import java.io.File;

/**
 * The scan-to-PDF tool as the host program sees it.
 */
public interface ScanEngine {

	/**
	 * Builds the tool; must be called before any other use. The namer may be null (stand-alone).
	 */
	void init(FileNamer namer, FileChooser chooser);

	/**
	 * @return the file last saved, or null when nothing was saved
	 */
	File getLastSuccessfullySavedFile();

	/**
	 * Trial mode limits the document to three pages.
	 */
	void setTrial(boolean value);
}
