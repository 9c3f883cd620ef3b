// Stand-in for the scanner library's image source (the real library can't be had): the device
// stand-in. It holds the scan settings (page size in inches, colour mode, resolution) and paints a
// page from them; MorenaImage asks it for one page at a time.
package SK.almevik.morena;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public abstract class MorenaSource {

	public static final int MODE_GRAY = 1;
	public static final int MODE_COLOR = 2;

	private final String name;
	// letter size, the scanner's default scan area
	private double widthInches = 8.5, heightInches = 11;
	private int mode;
	private int resolution;

	protected MorenaSource(String name) {
		this.name = name;
		reset();
	}

	/** Back to the device defaults: gray, 75 dpi. */
	void reset() {
		mode = MODE_GRAY;
		resolution = 75;
	}

	public void setColorMode() throws MorenaException {
		mode = MODE_COLOR;
	}

	public void setResolution(int dpi) throws MorenaException {
		if (dpi <= 0) {
			throw new MorenaException("Unsupported resolution " + dpi);
		}
		resolution = dpi;
	}

	public int getResolution() {
		return resolution;
	}

	public int getMode() {
		return mode;
	}

	public double getWidthInches() {
		return widthInches;
	}

	public double getHeightInches() {
		return heightInches;
	}

	/** Bits per pixel of the pages this source delivers in its current mode. */
	public int getPixelSize() {
		return mode == MODE_COLOR ? 24 : 8;
	}

	/**
	 * Scans one page: a white sheet of the scan area at the resolution, with a frame and the
	 * source's name and settings printed on it, in the colour mode's pixel format.
	 */
	BufferedImage scanPage() throws MorenaException {
		Morena.opened(this);
		int w = (int) Math.round(widthInches * resolution);
		int h = (int) Math.round(heightInches * resolution);
		int type = mode == MODE_COLOR ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_BYTE_GRAY;
		BufferedImage page = new BufferedImage(w, h, type);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(mode == MODE_COLOR ? Color.BLUE : Color.BLACK);
		int margin = resolution / 2;
		g.drawRect(margin, margin, w - 2 * margin, h - 2 * margin);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, resolution / 6)));
		g.drawString(name + " " + resolution + " dpi, " + getPixelSize() + " bits", margin * 2, margin * 2);
		g.dispose();
		return page;
	}

	@Override
	public String toString() {
		return name;
	}
}
