/*
 * Stand-in for JAI core (javax.media.jai): the result of an operation, computed at once with
 * Java2D when the operation is created.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class RenderedOp extends PlanarImage {

	public RenderedOp(BufferedImage image) {
		super(image);
	}

	public PlanarImage getRendering() {
		return this;
	}
}
