/*
 * Declares writing an image in a named format, and encoding an image to bytes.
 */
package com.galdalix.awt.image;

import java.awt.image.BufferedImage;

public interface ImageEncoder {
    void write(String formatName, BufferedImage img);

    byte[] encode(BufferedImage img);
}
