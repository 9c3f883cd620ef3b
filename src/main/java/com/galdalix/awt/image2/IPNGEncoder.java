/*
 * Encodes a BufferedImage as PNG, into a named file or a byte array.
 */
package com.galdalix.awt.image2;

import java.awt.image.BufferedImage;

public interface IPNGEncoder {
	void encodePNG(String filename, BufferedImage image);
	byte[] encodePNG(BufferedImage image);
}
