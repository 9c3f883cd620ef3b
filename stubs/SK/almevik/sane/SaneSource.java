// Stand-in for the scanner library's SANE source (the real library can't be had): the device
// stand-in on the SANE path. Its options describe its current settings.
package SK.almevik.sane;

import SK.almevik.morena.MorenaSource;

public class SaneSource extends MorenaSource {

	// SANE capability bits: soft-selectable (1), soft-detectable (4)
	private static final int CAP = 1 | 4;

	SaneSource(String name) {
		super(name);
	}

	public SaneOptionDescriptor[] getOptionDescriptors() {
		return new SaneOptionDescriptor[] {
				new SaneOptionDescriptor("mode", "Scan mode: " + (getMode() == MODE_COLOR ? "Color" : "Gray"), 3, 32, CAP, 0),
				new SaneOptionDescriptor("resolution", "Scan resolution: " + getResolution(), 1, 4, CAP, 4),
				new SaneOptionDescriptor("br-x", "Bottom-right x: " + Math.round(getWidthInches() * 25.4), 1, 4, CAP, 3),
				new SaneOptionDescriptor("br-y", "Bottom-right y: " + Math.round(getHeightInches() * 25.4), 1, 4, CAP, 3) };
	}
}
