/*
 * Stand-in for JAI core (javax.media.jai.operator): the Invert operation (each sample becomes
 * the largest value of its type minus the sample).
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import javax.media.jai.RenderedOp;

public class InvertDescriptor {

	public static RenderedOp create(RenderedImage source, RenderingHints hints) {
		BufferedImage src = Ops.buffered(source);
		WritableRaster in = src.getRaster();
		WritableRaster dst = in.createCompatibleWritableRaster();
		int w = in.getWidth();
		int[] row = new int[w];
		for (int b = 0; b < in.getNumBands(); b++) {
			int max = Ops.max(dst, b);
			for (int y = 0; y < in.getHeight(); y++) {
				in.getSamples(in.getMinX(), in.getMinY() + y, w, 1, b, row);
				for (int x = 0; x < w; x++) {
					row[x] = max - row[x];
				}
				dst.setSamples(0, y, w, 1, b, row);
			}
		}
		return new RenderedOp(Ops.image(src.getColorModel(), dst));
	}
}
