// Stand-in for the scanner library's TWAIN source (the real library can't be had): a flatbed
// device stand-in (no document feeder, so one page per scan). Only the native TWAIN manager hands
// these out.
package SK.almevik.twain;

import SK.almevik.morena.MorenaSource;

public class TwainSource extends MorenaSource {

	public TwainSource(String name) {
		super(name);
	}

	public boolean hasMoreImages() throws TwainException {
		return false;
	}
}
