/*
 * Adapts ImageEncoder to NativeImage, sending both file output and in-memory encoding through its
 * PNG encoder.
 */
package com.galdalix.nativeimage;

import com.galdalix.awt.image.ImageEncoder;

import java.awt.image.BufferedImage;

public class NativeImageWriter implements ImageEncoder
{
	@Override
	public void write(String outputFile, BufferedImage image)
	{
		NativeImage.encodePNG(outputFile, image);
	}

	@Override
	public byte[] encode(BufferedImage image)
	{
		return NativeImage.encodePNG(image);
	}
}
