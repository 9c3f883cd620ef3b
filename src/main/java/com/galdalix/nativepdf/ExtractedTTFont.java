/*
 * Carries one font produced by NativePDF.extractFonts: the name from the helper's mapping file,
 * the sanitized name that named its .ttf file, and that file's bytes.
 */
package com.galdalix.nativepdf;

public class ExtractedTTFont
{
	private String fontName;
	private String sanitizedName;
	private byte[] data;

	/**
	 * New instance
	 */
	public ExtractedTTFont(String fontName, String sanitizedName, byte[] data)
	{
		this.fontName = fontName;
		this.sanitizedName = sanitizedName;
		this.data = data;
	}

	/**
	 * @return the fontName
	 */
	public final String getFontName()
	{
		return this.fontName;
	}

	/**
	 * @return the sanitizedName
	 */
	public final String getSanitizedName()
	{
		return this.sanitizedName;
	}

	/**
	 * @return the data
	 */
	public final byte[] getData()
	{
		// Returns the stored array itself, so a caller's changes are seen by later readers.
		return this.data;
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public final String toString()
	{
		return String.format("name:%s, sanitized:%s, length:%d", this.fontName, this.sanitizedName,
				this.data == null ? 0 : this.data.length);
	}
}
