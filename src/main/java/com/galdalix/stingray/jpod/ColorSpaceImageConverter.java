package com.galdalix.stingray.jpod;

import de.intarsys.cwt.swt.image.ImageConverterAwt2Swt;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Converts an image to ARGB, round-tripping DeviceN and large ICC images
 * through PNG instead.
 *
 */
class ColorSpaceImageConverter extends ImageConverterAwt2Swt {
	
	/**
	 * 
	 * @param bufferedImage
	 * 		The image to convert.
	 */
	public ColorSpaceImageConverter(final BufferedImage bufferedImage) {
		super(bufferedImage);
	}
	
	/**
	 * Convert the image. DeviceN images, and ICC images of at least a million
	 * pixels, are written to PNG in memory and read back; if that fails the
	 * image is converted into a new ARGB image.
	 * 
	 * @return A converted BufferedImage.
	 */
	final BufferedImage convertToPortableImage() {
		final BufferedImage bufferedImage = getBufferedImage();
		// create a new image with appropriate dimensions
		final BufferedImage new_image = new BufferedImage(
				bufferedImage.getWidth(), bufferedImage.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		
		// Matches on the lowercased class name of the color space, not on a color space type.
		final String colorSpaceName = getBufferedImage().getColorModel()
				.getColorSpace()
				.getClass().getName().toLowerCase();
		// && binds tighter than ||, so DeviceN always takes the PNG path and ICC only at 1,000,000
		// pixels or more, e.g. 1000 x 1000.
		if (colorSpaceName.contains("devicen")
				||
				colorSpaceName.contains("icc_colorspace")
				&& bufferedImage.getWidth() * bufferedImage.getHeight() >= 1000000) {
			try {
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				final ImageOutputStream ioutstr = new MemoryCacheImageOutputStream(baos);
				
				// If no PNG writer accepts the image, write returns false and the plain conversion
				// below runs.
				if (ImageIO.write(getBufferedImage(), "png", ioutstr)) {
					// Flushing first makes sure all written bytes reach baos before it is copied.
					ioutstr.flush();
					final ByteArrayInputStream bains = new ByteArrayInputStream(
							baos.toByteArray());
					return ImageIO.read(bains);
				}
			} catch (final IOException ex) {
				// fall back to the plain conversion below
			}
		}
		convert(bufferedImage, new_image);
		return new_image;
	}
}
