/*
 * Plugs ColorSpaceImageConverter into the ArgbImageConverter interface, building a new converter
 * for every image passed in.
 */
package com.galdalix.stingray.jpod;

import com.galdalix.awt.image.ArgbImageConverter;

import java.awt.image.BufferedImage;

/**
 * Converts images through a {@link ColorSpaceImageConverter}.
 *
 */
public class ColorSpaceImageAdapter implements ArgbImageConverter {
	
	@Override
	public BufferedImage convert(final BufferedImage image) {
		return new ColorSpaceImageConverter(image).convertToPortableImage();
	}
}
