/*
 * Holds a font's name, its sanitized name and its raw bytes, all set by the constructor and read
 * through getters; the byte array is kept and returned as given.
 */
package com.galdalix.nativepdf;

public class ExtractedFontRecord
{
	private String fontName;
	private String sanitizedName;
	private byte[] data;

	public ExtractedFontRecord(String fontName, String sanitizedName, byte[] data)
	{
		this.fontName = fontName;
		this.sanitizedName = sanitizedName;
		this.data = data;
	}

	public final String getFontName()
	{
		return this.fontName;
	}

	public final String getSanitizedName()
	{
		return this.sanitizedName;
	}

	public final byte[] getData()
	{
		return this.data;
	}

	@Override
	public final String toString()
	{
		// A null array prints as length 0.
		return String.format("name:%s, sanitized:%s, length:%d", this.fontName, this.sanitizedName,
				this.data == null ? 0 : this.data.length);
	}
}
