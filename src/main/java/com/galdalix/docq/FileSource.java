package com.galdalix.docq;

import java.io.File;

public class FileSource extends StreamSource {

	protected File file;
	protected String contentType;
	protected String fileName;

	public FileSource(File file) throws java.io.FileNotFoundException {
		this(file, "application/octet-stream");
	}

	public FileSource(File file, String contentType) throws java.io.FileNotFoundException 
	{
		// The stream is opened here, so a missing file fails at construction rather than on write.
		super(new java.io.FileInputStream(file));
		this.file = file;
		this.contentType = contentType;
		// An empty name makes getFileName fall back to file.getName().
		this.fileName = "";
	}

	public String getContentType() {
		return this.contentType;
	}

	/**
	 * Returns the baseName of the FileSource, e.g. <i>mydoc.pdf</i>, unless
	 * a file name has been set.
	 * 
	 * @return the baseName of the FileSource.
	 */
	public String getFileName() {
		if (fileName.length() == 0) {
			return file.getName();
		} else {
			return fileName;
		}
	}

}
