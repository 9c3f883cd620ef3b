/*
 * Accepts names ending in .pdf in any letter case, e.g. Report.PDF; the directory and the
 * controller are ignored.
 */
package com.galdalix.deskunpdf.controller;

import java.io.File;
import java.io.FilenameFilter;

class PdfFileFilter implements FilenameFilter {
	
	final Controller controller;
	
	PdfFileFilter(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public final boolean accept(File dir, String name) {
		return(name.toLowerCase().endsWith(".pdf")); //$NON-NLS-1$
	}
}
