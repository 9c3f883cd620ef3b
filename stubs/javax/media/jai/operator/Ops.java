/*
 * Stand-in for JAI core (javax.media.jai.operator): pixel work shared by the operation stand-ins,
 * done on java.awt.image rasters.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;

final class Ops {

	private Ops() {
	}

	static ImageLayout layout(RenderingHints hints) {
		return hints == null ? null : (ImageLayout) hints.get(JAI.KEY_IMAGE_LAYOUT);
	}

	/** A w x h raster like the sample model, in the given data type. */
	static WritableRaster raster(SampleModel model, int dataType, int w, int h) {
		SampleModel sm = model.getDataType() == dataType ? model.createCompatibleSampleModel(w, h)
				: new java.awt.image.PixelInterleavedSampleModel(dataType, w, h, model.getNumBands(),
						w * model.getNumBands(), bandOffsets(model.getNumBands()));
		return Raster.createWritableRaster(sm, null);
	}

	private static int[] bandOffsets(int bands) {
		int[] offsets = new int[bands];
		for (int i = 0; i < bands; i++) {
			offsets[i] = i;
		}
		return offsets;
	}

	/** Largest sample value of a band of the raster's data type (unsigned integral types). */
	static int max(WritableRaster r, int band) {
		switch (r.getSampleModel().getDataType()) {
			case DataBuffer.TYPE_BYTE: return 0xFF;
			case DataBuffer.TYPE_USHORT: return 0xFFFF;
			case DataBuffer.TYPE_SHORT: return Short.MAX_VALUE;
			default: return r.getSampleModel().getSampleSize(band) >= 31 ? Integer.MAX_VALUE
					: (1 << r.getSampleModel().getSampleSize(band)) - 1;
		}
	}

	/** Copies bands of src, starting at srcBand, to dst, starting at dstBand; values are clamped. */
	static void copyBands(Raster src, int srcBand, WritableRaster dst, int dstBand, int count) {
		int w = Math.min(src.getWidth(), dst.getWidth());
		int h = Math.min(src.getHeight(), dst.getHeight());
		int[] row = new int[w];
		for (int b = 0; b < count; b++) {
			int max = max(dst, dstBand + b);
			int min = dst.getSampleModel().getDataType() == DataBuffer.TYPE_SHORT ? Short.MIN_VALUE : 0;
			for (int y = 0; y < h; y++) {
				src.getSamples(src.getMinX(), src.getMinY() + y, w, 1, srcBand + b, row);
				for (int x = 0; x < w; x++) {
					row[x] = Math.max(min, Math.min(max, row[x]));
				}
				dst.setSamples(0, y, w, 1, dstBand + b, row);
			}
		}
	}

	static BufferedImage image(ColorModel cm, WritableRaster raster) {
		return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), new Hashtable<Object, Object>());
	}

	static BufferedImage buffered(RenderedImage img) {
		if (img instanceof BufferedImage) {
			return (BufferedImage) img;
		}
		if (img instanceof javax.media.jai.PlanarImage) {
			return ((javax.media.jai.PlanarImage) img).getAsBufferedImage();
		}
		WritableRaster r = img.getData().createCompatibleWritableRaster(img.getWidth(), img.getHeight());
		img.copyData(r.createWritableTranslatedChild(img.getMinX(), img.getMinY()));
		return image(img.getColorModel(), r);
	}
}
