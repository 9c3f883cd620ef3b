package com.galdalix.scan;

import com.galdalix.controller.FileChooser;
import com.galdalix.scan2pdfimpl.Scan2PDFUI;

/**
 * Creates the scan tool for the host program, already initialized.
 */
public class ScanEngineFactory {

	public static ScanEngine create(FileNamer namer, FileChooser chooser) {
		ScanEngine engine = new Scan2PDFUI();
		engine.init(namer, chooser);
		return engine;
	}
}
