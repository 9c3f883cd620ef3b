/*
 * Picks files to open, filtered by extension, or one file to save to.
 */
package com.galdalix.controller;

import java.io.File;

public interface FileChooser {

	File[] chooseFiles(String[] extensions);

	File chooseFile(String[] extensions);

	File chooseSaveFile(String defaultFileName, String defaultExtension);

}
