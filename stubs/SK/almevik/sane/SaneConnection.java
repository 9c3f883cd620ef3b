// Stand-in for the scanner library's SANE connection (the real library can't be had): it presents
// one device, the device stand-in, and selects it without asking (there is nothing to choose).
package SK.almevik.sane;

import java.awt.Component;

public class SaneConnection {

	private static final SaneSource DEVICE = new SaneSource("Scanner stand-in (SANE)");

	public static SaneSource selectSource(Component parent) throws Exception {
		return DEVICE;
	}
}
