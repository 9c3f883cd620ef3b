/*
 * Creates, converts, measures, scales and resamples AWT bitmap images with static methods. The
 * main path is resampleImage. It converts the source with toRGBImage and maps a crop rectangle,
 * given in scaled coordinates, back to source pixels. It then draws that region into a new ARGB
 * target that has been cleared to transparent, using a Graphics2D set up for flips and
 * quarter-turn rotations. scale uses the same clear-then-draw pattern. Both call
 * prepareRenderQuality only when the pixel count is below 640000.
 */
package com.galdalix.awt.image2;

import com.galdalix.awt.util.GeomUtil;
import com.galdalix.bufferedimage.DDBufferedImage;
import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.Utils;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * This class provides helper functionalities for bit-mapbased AWT images.
 * 
 */
public class ImageHelper {

	public static BufferedImage create(int w, int h, int transparency) {
		BufferedImage result = new DDBufferedImage(w, h, transparency);

		return result;
	}
	
	/**
	 * Flushes the image only when it is non-null. A garbage collection request is still made when
	 * gc is true, even for a null image.
	 */
	public static void flush(BufferedImage image, boolean gc) {
		if (image != null) {
			image.flush();
		}
		if (gc) Utils.collectGarbage();
	}

	/**
	 * Prepares rendering hints that set the best quality rendering of the
	 * graphics context, may be at the expense of worse performance.
	 * 
	 * @param g2d
	 *            Graphics context.
	 */
	public static void prepareRenderQuality(Graphics2D g2d) {
		g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		// Shape antialiasing is on, but dithering and text antialiasing are switched off.
		g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}
	/**
	 * Returns the old image if no need to convert, otherwise, the new one.
	 * @param src The old image
	 * @return The RGB image
	 */
	public static BufferedImage toRGBImage(BufferedImage src) {
		// A null src throws NullPointerException here. INT_ARGB and INT_RGB images come back as
		// the same object, so drawing on the result also changes the caller's image.
		int imgType = src.getType();
		if (imgType == BufferedImage.TYPE_INT_ARGB ||
			imgType == BufferedImage.TYPE_INT_RGB) {
			return src;
		} else {
			return IToARGBImageConverter.CONVERTER.convert(src);
		}
	}
	
	public static Dimension getImageDimensions(File f, String extension){
		try {
			// get the image readers for the given format
			Iterator iter = ImageIO.getImageReadersByFormatName( extension );
					
			// next() throws NoSuchElementException when no reader exists for the extension, and
			// that exception is not wrapped as DDException.
			ImageReader reader = (ImageReader)iter.next();
			
			ImageInputStream istr = new FileImageInputStream(f);
			try {
				reader.setInput(istr);
				// Uses width and height of image index 0 only. The finally block closes the stream
				// and disposes the reader whether or not these calls fail.
				Dimension d = new Dimension(reader.getWidth(0), reader.getHeight(0));
				return d;
			} finally {
				istr.close();
				reader.dispose();
			}
		} catch (IOException e) {
			throw new DDException(5, e);
		}
	}
	
	public static BufferedImage resampleImage(BufferedImage imgData,
										Rectangle scaled, Rectangle cropped,
										double radianRot, boolean flipx, boolean flipy) {
		// Passes 1.3333333333333333 as PX_PER_PT, so a 300x150 crop yields a 400x200 target.
		// Because this factor is not 1.0, this overload never takes the shortcut that returns the
		// source.
		return resampleImage(imgData, scaled, cropped, 1.3333333333333333, radianRot, flipx, flipy);
	}
	
	public static BufferedImage resampleImage(BufferedImage source,
											 Rectangle scaled, Rectangle cropped,
											double PX_PER_PT, double radianRot, boolean flipx, boolean flipy) {
		source = toRGBImage(source);
		int iwidth = source.getWidth();
		int iheight = source.getHeight();

		// Rounds to whole degrees before the remainder. Java keeps the sign, so 450 gives 90 and
		// -90 stays -90.
		int degRot = dToInt(Math.toDegrees(radianRot)) % 360;

		// A half turn equals mirroring both axes, so it becomes two flips and the rotation code
		// below only sees the other angles.
		if (Math.abs(degRot) == 180) {
			flipx = !flipx;
			flipy = !flipy;
			degRot = 0;
		}

		// Shortcut - trivially return the original image
		if (scaled.width == iwidth && scaled.height == iheight && scaled.equals(cropped) && PX_PER_PT == 1.0d && degRot == 0 && !flipx && !flipy) {
			return source;
		}

		// Scaled size per source pixel. For example, a 200 px wide image scaled to width 100 gives
		// 0.5.
		double pdfPageImageSizeXRatio = scaled.width / (double) iwidth;
		double pdfPageImageSizeYRatio = scaled.height / (double) iheight;
		// Left and top trim in source pixels. A crop starting 10 units right of scaled.x at ratio
		// 0.5 trims 20 source pixels.
		Point cropTL = new Point(
			dToInt((cropped.x - scaled.x) / pdfPageImageSizeXRatio),
			dToInt((cropped.y - scaled.y) / pdfPageImageSizeYRatio));

		// Right and bottom trim in source pixels, measured from the far edges of the scaled
		// rectangle.
		Point cropBR = new Point(
			dToInt((scaled.x + scaled.width - cropped.x - cropped.width) / pdfPageImageSizeXRatio),
			dToInt((scaled.y + scaled.height - cropped.y - cropped.height) / pdfPageImageSizeYRatio));

		// Under a flip the trims swap sides, so the right or bottom trim becomes the x or y
		// offset. The size is what remains after both trims, for example 200 - 20 - 30 = 150.
		Rectangle src = new Rectangle(flipx ? cropBR.x : cropTL.x, flipy ? cropBR.y : cropTL.y, iwidth - cropTL.x - cropBR.x, iheight - cropTL.y - cropBR.y);
		Rectangle dest = new Rectangle(0, 0, dToInt(cropped.width * PX_PER_PT), dToInt(cropped.height * PX_PER_PT));

		// With the negative scale applied below, drawing from -width to 0 lands at 0 to width in
		// the target.
		if (flipx) dest.x = -dest.width;
		if (flipy) {
			dest.y = -dest.height;
		}

		BufferedImage target = new DDBufferedImage(dest.width, dest.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = target.createGraphics();
		// An 800x800 source (640000 pixels) does not get the quality hints.
		if (iwidth * iheight < 640000) {
			prepareRenderQuality(g);
		}

		// First Paint the thing in transparent because the target needs to be transparent to merge 
		Composite old = g.getComposite();
		// CLEAR makes every target pixel fully transparent. The old composite is restored so that
		// drawImage blends normally.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0.0f));
		g.fill(new Rectangle(0, 0, target.getWidth(), target.getHeight()));
		g.setComposite(old);

		// Mirroring is set before translate and rotate, so the rotation happens in mirrored
		// coordinates.
		g.scale(flipx ? -1 : 1, flipy ? -1 : 1);

		if (degRot != 0) {
			// Translate then rotate maps a point (x, y) at 90 degrees to (dest.width - y, x),
			// inside the target.
			// At -90 (or 270) degrees the point (x, y) maps to (y, dest.height - x) instead.
			if (degRot == -90 || degRot == 270) {
				g.translate(0, dest.height);
			} else {
				g.translate(dest.width, 0);
			}
			g.rotate(Math.toRadians(degRot));
			// dest is recomputed in the rotated frame, and its origin is reset to 0,0 so drawing
			// starts at the translated origin.
			dest = GeomUtil.transform(dest, AffineTransform.getRotateInstance(Math.toRadians(-degRot) ));
			dest.y = 0;
			dest.x = 0;
		}

		// The ten-argument drawImage stretches the src rectangle onto the dest rectangle, which
		// performs the scaling to PX_PER_PT.
		g.drawImage(source,
			dest.x,
			dest.y,
			dest.x + dest.width,
			dest.y + dest.height,
			src.x, src.y,
			src.x + src.width,
			src.y + src.height,
			null);

		g.dispose();
		return target;
	}

	/**
	 * Factors are the target size over the source size; a 400 px width scaled to 200 gives 0.5.
	 * The quality threshold here uses the target size, not the source size.
	 */
	public static BufferedImage scale(BufferedImage unscaled, int scaledWidth, int scaledHeight) {
		BufferedImage target = new DDBufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = target.createGraphics();
		if (scaledWidth * scaledHeight < 640000) {
			prepareRenderQuality(g);
		}
		// First Paint the thing in transparent because the target needs to be transparent to merge 
		Composite old = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0.0F));
		g.fill(new Rectangle(0, 0, target.getWidth(), target.getHeight()));
		g.setComposite(old);

		g.drawRenderedImage(unscaled, AffineTransform.getScaleInstance((double) scaledWidth / (double) unscaled.getWidth(), (double) scaledHeight / (double) unscaled.getHeight()));
		g.dispose();
		return target;
	}

	/**
	 * Sizes are truncated, so 0.5 times a width of 101 gives 50.
	 */
	public static BufferedImage scale(BufferedImage unscaled, float scale) {
		Rectangle bounds = getBounds(unscaled);
		return scale(unscaled, (int) (scale * bounds.width), (int) (scale * bounds.height));
	}

	private static int dToInt(double pts) {
		// Rounds half up through float, so 2.5 gives 3 and -2.5 gives -2.
		return Math.round((float) pts);
	}

	public static final Rectangle getBounds(BufferedImage image) {
		return new Rectangle(0, 0, image.getWidth(), image.getHeight());
	}

	/**
	 * Wrapped with synchronizedSet, so each single call on the set is serialized.
	 */
	private static Set IMAGES = Collections.synchronizedSet(new HashSet());
}
