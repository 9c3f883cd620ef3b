package de.intarsys.pdf.platform.cwt.adapter.awt;

import com.galdalix.bufferedimage.DDBufferedImage;
import com.galdalix.bufferedimage.ImageUtil;

import de.intarsys.cwt.awt.environment.CwtAwtGraphicsContext;
import de.intarsys.cwt.awt.environment.CwtAwtGraphicsEnvironment;
import de.intarsys.cwt.common.BlendMode;
import de.intarsys.cwt.environment.IGraphicsContext;
import de.intarsys.cwt.environment.IGraphicsEnvironment;
import de.intarsys.pdf.pd.PDAxialShading;
import de.intarsys.pdf.pd.PDFunction;
import de.intarsys.pdf.pd.PDImage;
import de.intarsys.pdf.platform.cwt.adapter.CommonGraphicsEnvironmentAdapter;
import de.intarsys.pdf.platform.cwt.color.awt.AwtColorSpace;
import de.intarsys.pdf.platform.cwt.color.awt.AwtColorSpaceFactory;
import de.intarsys.pdf.platform.cwt.image.awt.ImageConverterPdf2Awt;
import de.intarsys.pdf.platform.cwt.paint.ColorPaint;
import de.intarsys.pdf.platform.cwt.paint.PatternPaint;
import de.intarsys.pdf.platform.cwt.paint.ShadingPaint;
import de.intarsys.tools.attribute.Attribute;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.lang.ref.WeakReference;

/**
 * A {@link IGraphicsEnvironmentAdapter} encapsulating all vendor or device
 * specific issues of environment level JVM implementations.
 * 
 */
public class AwtGraphicsEnvironmentAdapter extends CommonGraphicsEnvironmentAdapter {

	private final static Attribute ATTR_BUFFEREDIMAGE = new Attribute("bufferedImage");

	private static AwtGraphicsEnvironmentAdapter ACTIVE;

	static public AwtGraphicsEnvironmentAdapter get() {
		return ACTIVE;
	}

	/**
	 * The last adapter constructed becomes the one returned by get().
	 */
	public AwtGraphicsEnvironmentAdapter() {
		ACTIVE = this;
	}

	/**
	 * Scales alpha by one minus the mean of r, g and b, so dark colours stay opaque and white
	 * becomes invisible; for example rgb (0.2, 0.4, 0.6) and alpha 1 give 0.6. Without a colour
	 * the factor is 0.5.
	 */
	protected float adjustAlpha(float[] rgb, float alpha) {
		float alphaFactor = 0.5f;

		if (rgb != null) {
			float luminance = (rgb[0] + rgb[1] + rgb[2]) / 3.0f;
			// the more black, the more opaque.
			// rgb comes in 0 .. 1 so negate it
			alphaFactor = 1 - luminance;
		}

		return alpha * alphaFactor;
	}

	/**
	 * Reuses an image stored under ATTR_BUFFEREDIMAGE if one is there; this method never stores
	 * one, so otherwise each call converts again.
	 */
	public synchronized BufferedImage createImage(PDImage pdImage) {
		BufferedImage result = null;

		result = (BufferedImage) pdImage.getAttribute(ATTR_BUFFEREDIMAGE);

		if (result == null) {
			ImageConverterPdf2Awt converter = new ImageConverterPdf2Awt(pdImage);
			result = converter.getBufferedImage();
		}

		// The conversion may populate caches for resources associated with the
		// PDImage (e.g. the SMask or Mask sub-resources); clear them now.
		pdImage.invalidateCaches();

		return result;
	}

	public synchronized BufferedImage createImage(PDImage pdImage, IGraphicsContext graphicsContext) {
		BufferedImage result = null;

		result = (BufferedImage) pdImage.getAttribute(ATTR_BUFFEREDIMAGE);

		if (result == null) {
			ImageConverterPdf2Awt converter = new ImageConverterPdf2Awt(pdImage);
			result = converter.getBufferedImage();
		}

		// as above, clear the caches populated by the conversion
		pdImage.invalidateCaches();

		return result;
	}

	public BufferedImage createImage(PDImage pdImage, float[] rgb) {

		// for image masks, create a 1-bit indexed image painted in the given
		// colour; the second palette entry is transparent

		int r = (int) (rgb[0] * 255);;
		int g = (int) (rgb[1] * 255);;
		int b = (int) (rgb[2] * 255);;

		// The cache key packs the 0..255 components into one int; for example rgb (1, 0.5, 0)
		// gives 255, 127, 0 and the key "awt-iimage-16744192".
		String imageKey = "awt-iimage-" + (r<<16 | g<<8 | b);
		WeakReference imageRef = (WeakReference) pdImage.getAttribute(imageKey);
		Object attr = null;
		if (imageRef != null && (attr = imageRef.get()) instanceof BufferedImage) {
			return (BufferedImage) attr;
		}

		BufferedImage image = createImage(pdImage, (IGraphicsContext) null);

		// Palette entry 0 is the mask colour and entry 1 the transparent one. Its red is 1 when r
		// is 0, so the two entries never hold the same colour.
		byte[] cmap = { (byte) r, (byte) g, (byte) b, (byte) (r == 0 ? 1 : 0), 0, 0 };

		ColorModel cm2 = new IndexColorModel(1, 2, cmap, 0, false, 1);
		// The new image shares the raster of the converted mask and only swaps in the two-colour
		// palette.
		image = new DDBufferedImage(cm2, image.getRaster(), false, null);

		// store the image bound to the PDImage object
		pdImage.setAttribute(imageKey, new WeakReference<BufferedImage>(image));

		return image;
	}

	protected Paint createPaintColorPaint(ColorPaint paint, boolean adjust) {
		AwtColorSpace awtColorSpace;

		awtColorSpace = (AwtColorSpace) AwtColorSpaceFactory.get().createColorSpace(paint.getPdColorSpace());
		// from pdf values to rgb values
		float[] rgb;
		float[] colorValues = paint.getColorValues();
		// Missing colour values fall back to opaque-capable black rather than failing.
		if (colorValues == null) {
			// no color values for this paint, go to default
			rgb = new float[] { 0f, 0f, 0f };
		} else {
			rgb = awtColorSpace.getRGB(colorValues);
		}
		// create awt color
		float alpha = paint.getAlphaValue();
		if (adjust) {
			// provide a fallback / hack solution to pdf modi for differentiated
			// alpha settings
			alpha = adjustAlpha(rgb, alpha);
		}

		// The float Color constructor accepts only values from 0 to 1, so the colour space must
		// return rgb in that range.
		java.awt.Color color = new java.awt.Color(rgb[0], rgb[1], rgb[2], alpha);

		return color;
	}

	protected Paint createPaintPatternPaint(PatternPaint paint) {
		return new Color(0.5f, 0.5f, 0.5f, 0.5f);
	}

	protected Paint createPaintShadingPaint(ShadingPaint paint) {
		// Every shading other than axial is drawn as half-transparent mid grey.
		if (!(paint.getPdShading() instanceof PDAxialShading)) {
			// for now, only support very simple paints
			return new Color(0.5f, 0.5f, 0.5f, 0.5f);
		}
		PDAxialShading axialShading = (PDAxialShading) paint.getPdShading();
		float[] coords = axialShading.getCoords();
		float[] domain = axialShading.getDomain();
		PDFunction function = axialShading.getFunction();

		// create awt paint
		AwtColorSpace awtColorSpace;
		float[] rgb;

		awtColorSpace = (AwtColorSpace) AwtColorSpaceFactory.get().createColorSpace(paint.getPdShading().getColorSpace());

		// The two gradient colours are the function values at both ends of the domain, placed at
		// the start and end points of the axis.
		rgb = awtColorSpace.getRGB(function.evaluate(new float[] { domain[0] }));
		java.awt.Color color1 = new java.awt.Color(rgb[0], rgb[1], rgb[2]);
		rgb = awtColorSpace.getRGB(function.evaluate(new float[] { domain[1] }));
		java.awt.Color color2 = new java.awt.Color(rgb[0], rgb[1], rgb[2]);
		return new GradientPaint(coords[0], coords[1], color1, coords[2], coords[3], color2);
	}

	@Override
	public void drawImage(IGraphicsContext graphicsContext, PDImage pdImage, float x, float y) {

		AffineTransform tempTransform = graphicsContext.getTransform();

		BufferedImage awtImage = createImage(pdImage, graphicsContext);
		// Image masks are repainted in the background colour of the context, replacing the image
		// converted above.
		if (pdImage.isImageMask()) {
			float[] rgb = graphicsContext.getBackgroundColor().getRGBColorComponents(null);
			awtImage = createImage(pdImage, rgb);
		}

		float definedWidth = pdImage.getWidth();
		float definedHeight = pdImage.getHeight();
		float realWidth = awtImage.getWidth();
		float realHeight = awtImage.getHeight();

		if (definedHeight < realHeight || definedWidth < realWidth) {
			// Shrinks an image whose pixel size exceeds the size declared in the PDF; for example
			// 200 x 100 pixels declared as 100 x 50 gives a scale of 0.5 on both axes.
			AffineTransform transform = AffineTransform.getScaleInstance(definedWidth / realWidth, definedHeight / realHeight);
			graphicsContext.transform(transform);
		}
		CwtAwtGraphicsContext awtGC = (CwtAwtGraphicsContext) graphicsContext;

		try {
			boolean bail = false;
			try {
				// Large images with a custom colour model render slowly; convert
				// them to an RGB image at the target resolution before rendering.
				if ((awtImage.getWidth() * awtImage.getHeight()) >= 1000000
					&& awtImage.getType() == BufferedImage.TYPE_CUSTOM) {

					//	Get the current scale from the Graphics2D...
					AffineTransform xt = awtGC.getGraphics().getTransform();
					double scaleX = Math.abs(xt.getScaleX());
					double scaleY = Math.abs(xt.getScaleY());

					// With a 90 degree rotation both scale terms are about 0 and the size sits in
					// the shear terms, so those are used instead.
					if (scaleX < 0.0001 && scaleY < 0.0001) {
						scaleX = Math.abs(xt.getShearX());
						scaleY = Math.abs(xt.getShearY());
					}

					//	only rescale iff changing to TYPE_INT_RGB would NOT degrade render quality for the
					//		rendering being constructed...
					if (scaleX > 1.01 || scaleY > 1.01) {
						//	already scaling up >=1.01%; hence quality will go down if converted to TYPE_INT_RGB imgae
						//		Simply bail out and do nothing..
					} else {
						int width = (int) (0.5 + awtImage.getWidth() * scaleX);
						int height = (int) (0.5 + awtImage.getHeight() * scaleY);

						float extraScale = 1.0f;
						// The resized image is capped at 1700 pixels on its longer side. For
						// example 4000 x 3000 at device scale 0.5 gives 2000 x 1500; extraScale
						// 0.85 then gives 1700 x 1275.
						if (width > 1700 || height > 1700) {
							extraScale = 1700f / Math.max(width, height);
						}

						//	rescale image *now*...
						width = (int) (0.5f + width * extraScale);
						height = (int) (0.5f + height * extraScale);
						awtImage = ImageUtil.resize(awtImage, width, height); //converts to TYPE_INT_RGB also..

						if (awtImage == null) {
							//	if we can't rescale/resize the image, don't draw it!!
							bail = true;
						} else {
							//	rescaled bufferd image ok; hack into transform so that normal draw will draw UNSCALED
							//		to the screen
							AffineTransform undoXT = AffineTransform.getScaleInstance(1.0 / (scaleX * extraScale), 1.0 / (scaleY * extraScale));
							awtGC.getGraphics().transform(undoXT);
						}
					}
				}
			} catch (Throwable ee) {
				// Any failure in the resize step is swallowed so the image is still drawn in its
				// original form; only a null result from the resize skips drawing.
				System.out.println("EXCEPTION in ImageHelper.toRGBImage() when trying to draw image: " + ee.getMessage());
				ee.printStackTrace();
				//	...otherwise the RTE above may simply not allow ANYTHING to render
			}

			if (!bail) {
				awtGC.getGraphics().drawImage(awtImage, (int) x, (int) y, null);
			}

			if (awtImage != null) {
				awtImage.flush();
				awtImage = null;
			}

		} finally {
			if (tempTransform != null) {
				// The transform saved on entry is put back here even after a failed draw, so the
				// mask scaling and the resize compensation never leak into later drawing.
				graphicsContext.setTransform(tempTransform);
			}
		}

	}

	protected static BufferedImage colorConvert(BufferedImage srcImg) {

		ColorSpace cRGB = ColorSpace.getInstance(ColorSpace.CS_LINEAR_RGB);
		ColorConvertOp op = new ColorConvertOp(srcImg.getColorModel().getColorSpace(), cRGB, null);
		return op.filter(srcImg, null);
	}

	@Override
	public IGraphicsEnvironment getGraphicsEnvironment() {
		return CwtAwtGraphicsEnvironment.get();
	}

	/**
	 * Set the current background colour of the graphics context to the given
	 * {@link ColorPaint}.
	 * 
	 * @param graphicsContext
	 * @param paint
	 */
	@Override
	public void setBackgroundColorPaint(IGraphicsContext graphicsContext, ColorPaint paint) {
		CwtAwtGraphicsContext awtGC = (CwtAwtGraphicsContext) graphicsContext;
		//	With MULTIPLY blending, the alpha of the paint is adjusted by the
		//		luminance of its colour.
		Paint awtPaint = createPaintColorPaint(paint, (awtGC.getBlendMode() == BlendMode.MULTIPLY));
		awtGC.setBackgroundPaint(awtPaint);
	}

	/**
	 * Set the current background colour of the graphics context to the given
	 * {@link PatternPaint}.
	 * 
	 * @param graphicsContext
	 * @param paint
	 */
	@Override
	public void setBackgroundPatternPaint(IGraphicsContext graphicsContext, PatternPaint paint) {
		CwtAwtGraphicsContext awtGC = (CwtAwtGraphicsContext) graphicsContext;
		Paint awtPaint = createPaintPatternPaint(paint);
		awtGC.setBackgroundPaint(awtPaint);
	}

	/**
	 * Set the current background colour of the graphics context to the given
	 * {@link ShadingPaint}.
	 * 
	 * @param graphicsContext
	 * @param paint
	 */
	@Override
	public void setBackgroundShadingPaint(IGraphicsContext graphicsContext, ShadingPaint paint) {
		CwtAwtGraphicsContext awtGC = (CwtAwtGraphicsContext) graphicsContext;
		Paint awtPaint = createPaintShadingPaint(paint);
		awtGC.setBackgroundPaint(awtPaint);
	}

	/**
	 * Set the current colour of the graphics context to the given
	 * {@link ColorPaint}.
	 * 
	 * @param graphicsContext
	 * @param paint
	 */
	@Override
	public void setForegroundColorPaint(IGraphicsContext graphicsContext, ColorPaint paint) {
		CwtAwtGraphicsContext awtGC = (CwtAwtGraphicsContext) graphicsContext;
		//	With MULTIPLY blending, the alpha of the paint is adjusted by the
		//		luminance of its colour.
		Paint awtPaint = createPaintColorPaint(paint, (awtGC.getBlendMode() == BlendMode.MULTIPLY));
		awtGC.setForegroundPaint(awtPaint);
	}

	/**
	 * Set the current colour of the graphics context to the given
	 * {@link PatternPaint}.
	 * 
	 * @param graphicsContext
	 * @param paint
	 */
	@Override
	public void setForegroundPatternPaint(IGraphicsContext graphicsContext, PatternPaint paint) {
		CwtAwtGraphicsContext awtGC = (CwtAwtGraphicsContext) graphicsContext;
		Paint awtPaint = createPaintPatternPaint(paint);
		awtGC.setForegroundPaint(awtPaint);
	}

	/**
	 * Set the current colour of the graphics context to the given
	 * {@link ShadingPaint}.
	 * 
	 * @param graphicsContext
	 * @param paint
	 */
	@Override
	public void setForegroundShadingPaint(IGraphicsContext graphicsContext, ShadingPaint paint) {
		CwtAwtGraphicsContext awtGC = (CwtAwtGraphicsContext) graphicsContext;
		Paint awtPaint = createPaintShadingPaint(paint);
		awtGC.setForegroundPaint(awtPaint);
	};

}
