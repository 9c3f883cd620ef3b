// Stand-in for the scanner library's entry class (the real library can't be had). close() ends the
// session with the device stand-in: every source that was opened is reset to its defaults.
package SK.almevik.morena;

import java.util.ArrayList;
import java.util.List;

public class Morena {

	private static final List<MorenaSource> open = new ArrayList<MorenaSource>();

	static synchronized void opened(MorenaSource source) {
		if (!open.contains(source)) {
			open.add(source);
		}
	}

	public static synchronized void close() throws MorenaException {
		for (MorenaSource source : open) {
			source.reset();
		}
		open.clear();
	}
}
