package com.galdalix.awt.image;

import com.galdalix.awt.util.GeomUtil;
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
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

public class ImageUtils {

  /**
   * Creates a new {@link BufferedImage}.
   * 
   * @param width
   *          The width of the image.
   * @param height
   *          The height of the image.
   * @param type
   *          Type of the image, one of the {@link BufferedImage} types.
   */
  public static BufferedImage createImage(final int width, final int height,
      final int type) {
    return new BufferedImage(width, height, type);
  }

  /**
   * Flushes the <code>image</code>, if any, and optionally triggers a garbage
   * collection.
   * 
   * @param image
   *          The image to flush.
   * @param collectGarbage
   *          Whether to collect garbage afterwards.
   */
  public static void flush(final BufferedImage image,
      final boolean collectGarbage) {
    // A null image is allowed, and garbage is still collected if requested.
    if (image != null) {
      image.flush();
    }

    if (collectGarbage) {
      Utils.collectGarbage();
    }
    return;
  }
  
  /**
   * Sets the actual quality hints for the graphics <code>g2d</code>.
   * <p>
   * All the hints will try to achieve highest quality even if it will take
   * longer to generate the image.
   * 
   * @param g2d
   *          The {@link Graphics2D} context.
   */
  public static void applyQualityHints(final Graphics2D g2d) {
    // Dithering and text antialiasing stay off. Callers apply these hints only below
    // HIGH_QUALITY_BOUNDARY pixels.
    g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
        RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
        RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    g2d.setRenderingHint(RenderingHints.KEY_DITHERING,
        RenderingHints.VALUE_DITHER_DISABLE);
    g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
        RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
        RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
        RenderingHints.VALUE_RENDER_QUALITY);
    g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
        RenderingHints.VALUE_STROKE_PURE);
    g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
  }  
    
  public static BufferedImage ensureRgb(final BufferedImage image) {
    // Int RGB and ARGB images come back as the same instance, and every other type goes through
    // the configured converter. A null image throws.
    switch (image.getType()) {
    case BufferedImage.TYPE_INT_RGB:
    case BufferedImage.TYPE_INT_ARGB:
      return image;
    default:
    	return ArgbImageConverter.impl.convert(image);
    }
  }  
  
  /**
   * Reads the image at the specified file and returns its dimensions
   * 
   * @param file
   *          The file to analyze
   * @param formatName
   *          Hint about the format
   * @return The {@link Dimension} of the image
   */
  public static Dimension readDimensions(final File file,
      final String formatName) {
    try {
      // The first registered reader is used. An unknown format makes next() throw
      // NoSuchElementException, which is not wrapped.
      final ImageReader reader =
        (ImageReader) ImageIO.getImageReadersByFormatName(formatName).next();
      final ImageInputStream  inStream = new FileImageInputStream(file);
      try {
        reader.setInput(inStream);
        // Only the first image in the file is measured.
        final Dimension result =
          new Dimension(reader.getWidth(0), reader.getHeight(0));
        return result;
      }
      finally {
        reader.dispose();
        inStream.close();
      }
    }
    catch (final IOException e) {
      // I/O failures, including a missing file, are rethrown unchecked with code 5.
      throw new DDException(5, e);
    }
  }

  /**
   * Performs a transformation of <code>src</code> image to <code>dst</code>
   * using a fixed scale of 4/3.
   * 
   * @param src
   *          The original source image
   * @param srcBounds
   *          The original size of the image
   * @param dstBounds
   *          The desired size of the image
   * @param theta
   *          Rotation amount (in radians)
   * @param xFlip
   *          Whether to flip horizontally
   * @param yFlip
   *          Whether to flip vertically.
   * @return An image translated to the desired size in bounds
   */
  public static BufferedImage transform(final BufferedImage src,
      final Rectangle srcBounds, final Rectangle dstBounds,
      final double theta, final boolean xFlip, final boolean yFlip) {
    // For example, a destination 300 wide gives an output 400 pixels wide.
    return transform(src, srcBounds, dstBounds,
        1.3333333333333333, theta, xFlip, yFlip);
  }

  /**
   * Performs a transformation of <code>src</code> to <code>dst</code>,
   * optionally scaled, rotated and flipped.
   * 
   * @param src
   *          The source image
   * @param srcBounds
   *          The bounds of the <code>src</code> image
   * @param dstBounds
   *          The bounds of the destination.
   * @param scale
   *          The scaling amount
   * @param theta
   *          The rotation amount in radians
   * @param xFlip
   *          Whether to flip horizontaly
   * @param yFlip
   *          Whether to flip vertically
   * @return Transform <code>src</code> image to fit in <code>dstBounds</code>
   */
  public static BufferedImage transform(final BufferedImage src,
      final Rectangle srcBounds, final Rectangle dstBounds, double scale,
      final double theta, final boolean xFlip, final boolean yFlip) {
    // Other types are converted first, so the early return below may hand back either a new image
    // or the caller's own instance.
    final BufferedImage rgb = ensureRgb(src);
    
    // Get the bounds of the original pixel source.
    final int srcWidth = rgb.getWidth();
    final int srcHeight = rgb.getHeight();

    // Rounds to whole degrees and keeps the sign: 450 becomes 90 and -90 stays -90. An angle of
    // 0.4 degrees rounds to 0.
    int rotationAmount = roundToInt(Math.toDegrees(theta)) % 360;
    boolean flipHorizontal = xFlip;
    boolean flipVertical = yFlip;

    // Absolute rotation values lets us treat them as flipping.
    if (Math.abs(rotationAmount) == 180) {
      // A half turn equals flipping both axes, so each flip is toggled and the rotation is
      // dropped.
      flipHorizontal = !flipHorizontal;
      flipVertical = !flipVertical;
      rotationAmount = 0;
    }

    // Strip empty and superfluous transforms 
    if (srcBounds.width == srcWidth
        && srcBounds.height == srcHeight
        && srcBounds.equals(dstBounds)
        && scale == 1.0
        && rotationAmount == 0
        && !flipHorizontal
        && !flipVertical) {
      // Nothing is copied here, so callers must not assume the result is independent of src.
      return rgb;
    }

    // Find the movement needed in the source image to match the crop.
    final double scaleX = (double) srcBounds.width / srcWidth;
    final double scaleY = (double) srcBounds.height / srcHeight;

    // Front padding is how far dstBounds starts inside srcBounds, in source pixels. It is negative
    // when dstBounds extends beyond srcBounds.
    final Point frontPadding =
        new Point(roundToInt((dstBounds.x - srcBounds.x) / scaleX),
            roundToInt((dstBounds.y - srcBounds.y) / scaleY));
    // Back padding is how far dstBounds ends before the far edge of srcBounds. Under a flip, the
    // clip starts from this side.
    final Point backPadding =
        new Point(roundToInt((srcBounds.x + srcBounds.width - dstBounds.x - dstBounds.width)
            / scaleX), roundToInt((srcBounds.y + srcBounds.height
            - dstBounds.y - dstBounds.height)
            / scaleY));

    // Crop the source image based on the movement.
    final Rectangle srcClip =
        new Rectangle(flipHorizontal ? backPadding.x : frontPadding.x,
            flipVertical ? backPadding.y : frontPadding.y,
            srcWidth - frontPadding.x - backPadding.x, srcHeight
                - frontPadding.y - backPadding.y);

    // Choose a crop size proportional to the zoom.
    // Set location based on flips (to set the src anchor point).
    final Rectangle outRect =
        new Rectangle(0, 0, roundToInt(dstBounds.width * scale),
            roundToInt(dstBounds.height * scale));
    // The -1 scale below mirrors coordinates, so a 400-wide output drawn at -400..0 lands on
    // 0..400.
    if (flipHorizontal) {
      outRect.x = -outRect.width;
    }
    if (flipVertical) {
      outRect.y = -outRect.height;
    }

    // Apply the transform.
    final BufferedImage target = new BufferedImage(
        outRect.width, outRect.height, BufferedImage.TYPE_INT_ARGB); 
    
    final Graphics2D g2d = target.createGraphics();
    
    // The test uses source pixels, not output size. Larger sources keep default hints.
    if(srcWidth * srcHeight < HIGH_QUALITY_BOUNDARY) {
      applyQualityHints(g2d);
    }
    
    // The target is cleared to transparent, then the old composite is restored so the image draws
    // with normal blending.
    final Composite oldComposite = g2d.getComposite();
    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0));
    g2d.fill(new Rectangle(0,0, target.getWidth(), target.getHeight()));
    g2d.setComposite(oldComposite);
    
    // Flip the rotation point around with the image.
    g2d.scale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);

    if (rotationAmount != 0) {
      // For 90 degrees, a user point (x, y) lands at (width - y, x), which keeps the drawing
      // inside the target.
      g2d.translate(outRect.width, 0);
      g2d.rotate(Math.toRadians(rotationAmount));

      // Undo the translations done in the rotation, by finding the old bounds.
      // Instead of making a weird inverse.
      final AffineTransform transform =
          AffineTransform.getRotateInstance(Math.toRadians(-rotationAmount));
      final Rectangle transformedBounds =
          GeomUtil.transform(outRect, transform);
      // Only the swapped size is kept: for 90 degrees, a 400x300 output draws as 300 wide and 400
      // tall from the origin.
      transformedBounds.y = 0;
      transformedBounds.x = 0;
      outRect.setBounds(transformedBounds);
    }

    // Crop the image, using the selected rotation, and flipping.
    g2d.drawImage(  rgb,
                    outRect.x, 
                    outRect.y, 
                    (outRect.x + outRect.width),
                    (outRect.y + outRect.height), 
                    srcClip.x,
                    srcClip.y,
                    (srcClip.x + srcClip.width), 
                    (srcClip.y + srcClip.height),
                    null);

    // Flush the Graphics2D context.
    g2d.dispose();    
    return target; 
  }

  /**
   * Scales the image to the specified dimension
   * 
   * @param src
   *          The image
   * @param width
   *          The target width
   * @param height
   *          The target height
   * @return The scaled image
   */
  public static BufferedImage scale(final BufferedImage src,
      final int width, final int height) {
    // The output is always TYPE_INT_ARGB. A zero or negative size throws IllegalArgumentException.
    final BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB); 

    final Graphics2D g2d = target.createGraphics();

    // Unlike transform, the threshold here is tested on output pixels.
    if(width * height < HIGH_QUALITY_BOUNDARY) {
      applyQualityHints(g2d);
    }
    
    final Composite oldComposite = g2d.getComposite();
    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0));
    g2d.fill(new Rectangle(0,0, target.getWidth(), target.getHeight()));
    g2d.setComposite(oldComposite);

    // Each axis scales independently, so aspect ratio is not kept. A 200x100 source scaled to
    // 400x50 uses factors 2.0 and 0.5.
    g2d.drawRenderedImage(src, AffineTransform.getScaleInstance(((double)width
        / src.getWidth()), ((double)height / src.getHeight())));
    // Flush the Graphics2D context.
    g2d.dispose();
    return target;
  }
  
  /**
   * Scales the image using the specified multiplier.
   * 
   * @param src
   *          The image
   * @param scale
   *          The multiplier for each dimension.
   * @return The scaled image.
   */
  public static BufferedImage scale(final BufferedImage src, final float scale) {
    final Rectangle bounds = ImageUtils.boundsOf(src);    
    
    // Truncates toward zero: scale 0.5 on a 301-wide image gives 150. A result below one pixel
    // makes the constructor throw.
    return scale(src, (int) (scale * bounds.width), (int) (scale * bounds.height));
  }
  
  /**
   * Returns a {@link Rectangle} out of width and height of the image.
   * 
   * @param image
   *          The image to extract the information from
   * @return A {@link Rectangle} with no origin and equal width and height
   *         boundaries
   */
  public static final Rectangle boundsOf(final BufferedImage image) {
    return new Rectangle(0, 0, image.getWidth(), image.getHeight());
  }

  private static int roundToInt(final double value) {
    // Rounds through float, so halves go up: 2.5 becomes 3, and -2.5 becomes -2.
    return Math.round((float) value);
  }

  /** Does not hold anything. */
  private static Set registry = Collections.synchronizedSet(new HashSet());

  /** Pixel count below which quality hints are applied. */
  private static final int HIGH_QUALITY_BOUNDARY = 640000; // 800x800 image
}
