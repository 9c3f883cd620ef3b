/*
 * Implements ArgbImageConverter by running each image through a new ImageConverterBridge and
 * returning its result.
 */
package com.galdalix.swtconvert.bridge;

import com.galdalix.awt.image.ArgbImageConverter;

import java.awt.image.BufferedImage;

public class BridgeImageConverter implements ArgbImageConverter {
	
	@Override
	public BufferedImage convert(BufferedImage awtImage) {
		return new ImageConverterBridge(awtImage).convertImage();
	}
}
