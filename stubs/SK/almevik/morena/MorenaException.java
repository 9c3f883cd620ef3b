// Stand-in for the scanner library's exception (the real library can't be had): a plain checked exception.
package SK.almevik.morena;

public class MorenaException extends Exception {

	public MorenaException(String message) {
		super(message);
	}
}
