// Stand-in for the scanner library's image (the real library can't be had): one scan from a
// source, handed to AWT as an ImageProducer. Status 3 = page acquired, 1 = scan failed.
package SK.almevik.morena;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;

public class MorenaImage implements ImageProducer {

	private int status;
	private int width, height, pixelSize;
	private MemoryImageSource pixels;

	public MorenaImage(MorenaSource source) {
		try {
			BufferedImage page = source.scanPage();
			width = page.getWidth();
			height = page.getHeight();
			pixelSize = source.getPixelSize();
			int[] rgb = page.getRGB(0, 0, width, height, null, 0, width);
			pixels = new MemoryImageSource(width, height, ColorModel.getRGBdefault(), rgb, 0, width);
			status = 3;
		} catch (MorenaException e) {
			status = 1;
		}
	}

	public int getStatus() {
		return status;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPixelSize() {
		return pixelSize;
	}

	public void addConsumer(ImageConsumer ic) {
		pixels.addConsumer(ic);
	}

	public boolean isConsumer(ImageConsumer ic) {
		return pixels.isConsumer(ic);
	}

	public void removeConsumer(ImageConsumer ic) {
		pixels.removeConsumer(ic);
	}

	public void startProduction(ImageConsumer ic) {
		pixels.startProduction(ic);
	}

	public void requestTopDownLeftRightResend(ImageConsumer ic) {
		pixels.requestTopDownLeftRightResend(ic);
	}
}
