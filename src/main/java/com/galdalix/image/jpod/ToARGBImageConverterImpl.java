/*
 * Produces an ARGB copy of an AWT image. By default the ImageConverterAwt2Swt base fills a new
 * TYPE_INT_ARGB DDBufferedImage. Images with a DeviceN-named color space, and large ICC images,
 * are instead encoded to PNG in memory and decoded back with ImageIO. Any IOException or refused
 * write on that path silently falls back to the base conversion.
 */
package com.galdalix.image.jpod;

import com.galdalix.awt.image2.IToARGBImageConverter;
import com.galdalix.bufferedimage.DDBufferedImage;

import de.intarsys.cwt.swt.image.ImageConverterAwt2Swt;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class ToARGBImageConverterImpl implements IToARGBImageConverter {

	@Override
	public BufferedImage convert(BufferedImage bimg) {
		return new MyImageConverter(bimg).convert();
	}

	private static class MyImageConverter extends ImageConverterAwt2Swt {

		public MyImageConverter(BufferedImage bimg) {
			super(bimg);
		}

		final BufferedImage convert() {

			BufferedImage bufImage = (BufferedImage) getBufferedImage();
			BufferedImage out = new DDBufferedImage(bufImage.getWidth(), bufImage.getHeight(), BufferedImage.TYPE_INT_ARGB);

			String name = getBufferedImage().getColorModel().getColorSpace().getClass().getName().toLowerCase();
			// The size test uses width times height, so 1000x1000 (1,000,000 pixels) qualifies and
			// 500x1000 does not. Non-ICC, non-DeviceN images always use the base conversion.
			if (name.contains("devicen") || (name.contains("icc_colorspace") && (bufImage.getWidth() * bufImage.getHeight() >= 1000000))) {
				try {
					ByteArrayOutputStream bostr = new ByteArrayOutputStream();
					ImageOutputStream ostr = new MemoryCacheImageOutputStream(bostr);
					if (ImageIO.write(getBufferedImage(), "png", ostr)) {
						ostr.flush();
						// The decoded PNG is returned directly, so the caller gets ImageIO's
						// chosen image type rather than the prepared out image.
						return ImageIO.read(new ByteArrayInputStream(bostr.toByteArray()));
					}
				}
				catch (IOException e) {
				}
			}
			convert(bufImage, out);
			return out;
		}

	}

}
