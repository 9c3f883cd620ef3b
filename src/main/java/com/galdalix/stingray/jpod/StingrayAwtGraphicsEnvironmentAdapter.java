package com.galdalix.stingray.jpod;

import com.galdalix.awt.image.ImageUtils;

import de.intarsys.pdf.pd.PDImage;
import de.intarsys.pdf.platform.cwt.adapter.awt.AwtGraphicsEnvironmentAdapter;
import de.intarsys.tools.attribute.Attribute;

import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.lang.ref.SoftReference;

/**
 * Overrides AWT image creation and recoloring so that the created images are
 * converted and cached on the PDImage.
 *
 */
public class StingrayAwtGraphicsEnvironmentAdapter extends AwtGraphicsEnvironmentAdapter {
	/**
	 * An attribute key for the <link>BufferedImage</link> source of the PDImage.
	 */
	private static final Attribute ATTR_BUFFEREDIMAGE = new Attribute(
			"bufferedImage");
	
	@Override
	public final synchronized BufferedImage createImage(final PDImage image) {
		final BufferedImage superImage = super.createImage(image);
		
		// Convert the image and store the result on the PDImage.
		final BufferedImage newBufferedImage;
		// The RGB copy, not the superclass image, is stored under ATTR_BUFFEREDIMAGE, so later
		// lookups of that attribute see the converted image.
		image.setAttribute(ATTR_BUFFEREDIMAGE, newBufferedImage =
				ImageUtils.ensureRgb(superImage));
		return newBufferedImage;
	}
	
	@Override
	public final synchronized BufferedImage createImage(final PDImage image, final float[] fs) {
		// Each component is scaled by 255 and truncated, so 0.5 gives 127.
		final int red = (int) (fs[0] * 255f);
		final int green = (int) (fs[1] * 255f);
		final int blue = (int) (fs[2] * 255f);
		// Packed as 0xRRGGBB, so (1, 0, 0) gives 16711680.
		final int rgbkey = (red << 16) | (green << 8) | blue;
		
		// The color is part of the key, so each color gets its own cached image on the same
		// PDImage.
		final String key = "iimage-" + rgbkey;
		
		// A cleared soft reference falls through and the image is rebuilt.
		final SoftReference cached = (SoftReference) image.getAttribute(key);
		if (cached != null) {
			Object maybeImage;
			if ((maybeImage = cached.get()) instanceof BufferedImage) {
				return (BufferedImage) maybeImage;
			}
		}
		
		final BufferedImage n = super.createImage(image);
		
		// Two-entry palette: entry 0 is the requested color, entry 1 is the transparent one.
		final byte[] rgba = new byte[] { (byte) red, (byte) green, (byte) blue, (byte) (red == 0 ? 1 : 0), 0, 0 };
		
		final IndexColorModel ncm = new IndexColorModel(1, 2, rgba, 0, false,
				Transparency.OPAQUE);
		// The new image reuses the raster of n, so its pixels are read through the two-entry
		// palette without being copied.
		final BufferedImage nImage = new BufferedImage(ncm, n.getRaster(), false, null);
		
		image.setAttribute(key, new SoftReference(nImage));
		
		return nImage;
	}
}
