package com.galdalix.stingray.options;

import com.galdalix.common.serial.IPersistable;

import java.io.File;
import java.util.Map;

import javolution.util.FastMap;

/**
 * Counts conversions per file, with files identified by their length.
 * 
 */
public class FileConversionLimits implements IPersistable {
	
	/** Map of file sizes to the number of conversions so far. */
	private Map fileConversionLimits = new FastMap();
	
	/**
	 * Check whether the file has been converted fewer than three times.
	 * 
	 * @param pdfFile
	 * 		Actual file (name not checked) being converted.
	 * @return
	 * 		boolean of whether this file can be converted or not.
	 */
	public final boolean canConvertFile(final File pdfFile) {
		// Files are keyed only by length, so two different files of the same size share one count.
		final Long key = new Long(pdfFile.length());
		
		if (fileConversionLimits.containsKey(key)) {
			// Negative stored counts are treated as zero, e.g. -5 counts as 0.
			final int numberOfPagesConverted = Math.max(0,
					((Integer) fileConversionLimits.get(key)).intValue());
			// Counts 0, 1 and 2 allow conversion, so the third increment blocks further ones.
			if (numberOfPagesConverted < 3) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
		
	}
	
	/**
	 * Increment the number of conversions so far by one.
	 * 
	 * @param pdfFile
	 * 		File to increment count for.
	 */
	public final void incrementFileConversionCount(final File pdfFile) {
		final Long key = new Long(pdfFile.length());
		if (!fileConversionLimits.containsKey(key)) {
			// A missing key starts at 0, so the first increment stores 1.
			fileConversionLimits.put(key, new Integer(0));
		}
		int numberOfPagesConverted = Math.max(0,
				((Integer) fileConversionLimits.get(key)).intValue());
		numberOfPagesConverted++;
		fileConversionLimits.put(key, new Integer(numberOfPagesConverted));
	}
	
	/** Clear out this class' map. */
	public final void clearFileConversionLimits() {
		fileConversionLimits.clear();
	}
	
	public FileConversionLimits() {
	}
	
	/**
	 * @return the fileConversionLimits
	 */
	public final Map getMap() {
		// Returns the live map, so changes made by callers show up here.
		return fileConversionLimits;
	}
	
	/**
	 * @param fileConversionLimits the fileConversionLimits to set
	 */
	public final void setMap(final Map fileConversionLimits) {
		// The map is used by reference; it must map Long to Integer, or the casts above throw
		// ClassCastException.
		this.fileConversionLimits = fileConversionLimits;
	}
	
}
