/*
 * Converts a BufferedImage to ARGB; CONVERTER holds a shared instance of the implementation.
 */
package com.galdalix.awt.image2;

import com.galdalix.image.jpod.ToARGBImageConverterImpl;

import java.awt.image.BufferedImage;

public interface IToARGBImageConverter {
	BufferedImage convert(BufferedImage src);
	IToARGBImageConverter CONVERTER = new ToARGBImageConverterImpl();
}
