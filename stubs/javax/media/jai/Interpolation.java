/*
 * Stand-in for JAI core (javax.media.jai): the interpolation of a Scale operation; only
 * nearest neighbour is provided.
 */
package javax.media.jai;

public class Interpolation {

	public static final int INTERP_NEAREST = 0;

	private static final Interpolation NEAREST = new Interpolation();

	private Interpolation() {
	}

	public static Interpolation getInstance(int type) {
		if (type != INTERP_NEAREST) {
			throw new IllegalArgumentException("Only nearest neighbour interpolation is provided");
		}
		return NEAREST;
	}
}
