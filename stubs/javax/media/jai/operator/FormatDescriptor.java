/*
 * Stand-in for JAI core (javax.media.jai.operator): the Format operation, which casts the samples
 * to another data type and, with an ImageLayout hint, lays them out in its sample and colour
 * model. When the band count changes the pixels are redrawn with Java2D instead.
 */
package javax.media.jai.operator;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

import javax.media.jai.ImageLayout;
import javax.media.jai.RenderedOp;

public class FormatDescriptor {

	public static RenderedOp create(RenderedImage source, Integer dataType, RenderingHints hints) {
		ImageLayout layout = Ops.layout(hints);
		ColorModel cm = layout != null ? layout.getColorModel(source) : source.getColorModel();
		SampleModel sm = layout != null ? layout.getSampleModel(source) : source.getSampleModel();
		BufferedImage src = Ops.buffered(source);
		WritableRaster dst = Ops.raster(sm, dataType.intValue(), src.getWidth(), src.getHeight());
		BufferedImage out = Ops.image(cm, dst);
		if (dst.getNumBands() == src.getRaster().getNumBands()) {
			Ops.copyBands(src.getRaster(), 0, dst, 0, dst.getNumBands());
		} else {
			Graphics2D g = out.createGraphics();
			g.drawImage(src, 0, 0, null);
			g.dispose();
		}
		return new RenderedOp(out);
	}
}
