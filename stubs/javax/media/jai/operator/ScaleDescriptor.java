/*
 * Stand-in for JAI core (javax.media.jai.operator): the Scale operation with nearest neighbour
 * interpolation (x' = x * xScale + xTrans, likewise for y).
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import javax.media.jai.Interpolation;
import javax.media.jai.RenderedOp;

/**
 * Fills each output pixel centre with the nearest source pixel, clamped to the edges; the
 * interpolation and hints arguments go unused, unlike in JAI.
 */
public class ScaleDescriptor {

	public static RenderedOp create(RenderedImage source, Float xScale, Float yScale, Float xTrans,
			Float yTrans, Interpolation interpolation, RenderingHints hints) {
		BufferedImage src = Ops.buffered(source);
		WritableRaster in = src.getRaster();
		float sx = xScale.floatValue();
		float sy = yScale.floatValue();
		int w = Math.max(1, Math.round(in.getWidth() * sx));
		int h = Math.max(1, Math.round(in.getHeight() * sy));
		WritableRaster dst = in.createCompatibleWritableRaster(w, h);
		int[] pixel = new int[in.getNumBands()];
		for (int y = 0; y < h; y++) {
			int ys = clamp((int) Math.floor((y + 0.5f - yTrans.floatValue()) / sy), in.getHeight());
			for (int x = 0; x < w; x++) {
				int xs = clamp((int) Math.floor((x + 0.5f - xTrans.floatValue()) / sx), in.getWidth());
				in.getPixel(in.getMinX() + xs, in.getMinY() + ys, pixel);
				dst.setPixel(x, y, pixel);
			}
		}
		return new RenderedOp(Ops.image(src.getColorModel(), dst));
	}

	private static int clamp(int v, int size) {
		return v < 0 ? 0 : (v >= size ? size - 1 : v);
	}
}
