/*
 * Packs named temporary files into one zip written to the caller's stream, deleting each file once
 * copied. The FastMap keyed by entry path keeps insertion order, which sets the order of entries
 * in the zip.
 */
package com.galdalix.common.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javolution.util.FastMap;

public class ZipFileCollector {

	public ZipFileCollector(OutputStream os) {
		this.output = os;
	}
	
	public File getOrCreateTempFile(String pathName) {
		File f;
		
		if (this.files.containsKey(pathName)) {
			f = (File) this.files.get(pathName);
		}
		else {
			try {
				f = createTempFile(pathName);
			} catch (IOException e) {
				f = null;
			}
		}
		return f;
	}
	
	public File createTempFile(String pathName)
		throws IOException
	{
		File f =
			File.createTempFile("ZipFileHelper", ".tmp");
		
		// Reusing a name replaces the mapping, leaving the earlier file untracked and undeleted.
		this.files.put(pathName, f);
		
		return f;
	}
	
	public void writeZip()
		throws IOException
	{
		ZipOutputStream zos = 
			new ZipOutputStream(this.output);
		byte[] buf = new byte[1024];
		
		FastMap.Entry head = this.files.head();
		FastMap.Entry tail = this.files.tail();
		try {
		// head and tail are bounding entries, so the loop advances before reading and stops on
		// reaching tail.
		while ((head = (FastMap.Entry) head.getNext()) != tail) {
			String pathname = (String) head.getKey();
			File f = (File) head.getValue();
			
			zos.putNextEntry(new ZipEntry(pathname));
			InputStream is = new FileInputStream(f);
			try {
			int n;
		    while ((n = is.read(buf)) > 0) {
		        zos.write(buf, 0, n);
		    }
		    zos.closeEntry();
			} finally {
		    is.close();
		    
		    f.delete();
			}
		    
		}
		} finally {
		// Closing the zip stream also closes the caller's output stream.
		zos.close();
		}
	}
	
	FastMap files = new FastMap();
	OutputStream output;
}
