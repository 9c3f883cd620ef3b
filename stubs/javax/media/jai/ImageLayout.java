/*
 * Stand-in for JAI core (javax.media.jai): the layout hint of an operation. Only its sample
 * model (data type, bands) and colour model are used; the tile grid is not applied.
 */
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;

public class ImageLayout {

	private final SampleModel sampleModel;

	private final ColorModel colorModel;

	public ImageLayout(int tileGridXOffset, int tileGridYOffset, int tileWidth, int tileHeight,
			SampleModel sampleModel, ColorModel colorModel) {
		this.sampleModel = sampleModel;
		this.colorModel = colorModel;
	}

	/** The layout's sample model, else the fallback image's. */
	public SampleModel getSampleModel(RenderedImage fallback) {
		return sampleModel != null ? sampleModel : fallback.getSampleModel();
	}

	/** The layout's colour model, else the fallback image's. */
	public ColorModel getColorModel(RenderedImage fallback) {
		return colorModel != null ? colorModel : fallback.getColorModel();
	}
}
