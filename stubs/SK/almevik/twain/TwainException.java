// Stand-in for the scanner library's TWAIN exception (the real library can't be had).
package SK.almevik.twain;

import SK.almevik.morena.MorenaException;

public class TwainException extends MorenaException {

	public TwainException(String message) {
		super(message);
	}
}
