/*
 * Score returned by BlockPlacement.place. getValue holds 1 plus any SNAP_LEFT or SNAP_RIGHT bits,
 * or 0 for NONE, and position holds the overlap ratio. compareTo orders by position alone, and the
 * flag is always false.
 */
package com.galdalix.stingray.styledtext.internal;

class PlacementScore extends FlaggedValue {
    public final int compareTo( Object obj ) {
        float q = ((PlacementScore) obj).position;
        return ((position < q) ? -1 : ((position > q) ? 1 : 0));
    }

    static final PlacementScore NONE = new PlacementScore(0, 0);
    static final int SNAP_LEFT = 4;
    static final int SNAP_RIGHT = 8;
    int rank;
    float position;

    PlacementScore(int rank, float position) {
        super(rank, false);
        this.position = position;
    }
}
