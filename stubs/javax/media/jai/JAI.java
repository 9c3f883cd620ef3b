/*
 * Stand-in for JAI core (javax.media.jai): JAI.create for the "FileLoad" operation, which reads
 * the file with the ImageIO readers, and the image layout rendering hint.
 */
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class JAI {

	public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new LayoutKey();

	private JAI() {
	}

	public static RenderedOp create(String opName, Object param) {
		if (!"FileLoad".equalsIgnoreCase(opName)) {
			throw new IllegalArgumentException("Operation not supported: " + opName);
		}
		BufferedImage image;
		try {
			image = ImageIO.read(new File((String) param));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		if (image == null) {
			throw new IllegalArgumentException("No decoder for " + param);
		}
		return new RenderedOp(image);
	}

	private static final class LayoutKey extends RenderingHints.Key {
		LayoutKey() {
			super(0x4a41490);
		}

		@Override
		public boolean isCompatibleValue(Object val) {
			return val instanceof ImageLayout;
		}
	}
}
