/*
 * Stand-in for JAI core (javax.media.jai.operator): the BandMerge operation (the bands of the
 * second source follow those of the first), laid out by the ImageLayout hint it needs here.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import javax.media.jai.ImageLayout;
import javax.media.jai.RenderedOp;

public class BandMergeDescriptor {

	public static RenderedOp create(RenderedImage source0, RenderedImage source1, RenderingHints hints) {
		ImageLayout layout = Ops.layout(hints);
		if (layout == null) {
			throw new IllegalArgumentException("BandMerge needs an ImageLayout hint");
		}
		Raster r0 = Ops.buffered(source0).getRaster();
		Raster r1 = Ops.buffered(source1).getRaster();
		ColorModel cm = layout.getColorModel(source0);
		int w = Math.min(r0.getWidth(), r1.getWidth());
		int h = Math.min(r0.getHeight(), r1.getHeight());
		WritableRaster dst = Ops.raster(layout.getSampleModel(source0), cm.getTransferType(), w, h);
		Ops.copyBands(r0, 0, dst, 0, r0.getNumBands());
		Ops.copyBands(r1, 0, dst, r0.getNumBands(), r1.getNumBands());
		return new RenderedOp(Ops.image(cm, dst));
	}
}
