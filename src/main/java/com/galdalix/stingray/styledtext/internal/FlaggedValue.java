/*
 * Immutable holder of a value and a flag. compareTo reports every pair as equal, so only
 * subclasses such as PlacementScore give an ordering.
 */
package com.galdalix.stingray.styledtext.internal;

class FlaggedValue implements Flagged {
    private int value;
    private boolean flag;

    FlaggedValue(int value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    public final int getValue() { return value; }
    public final boolean isFlag() { return flag; }
    public int compareTo( Object obj ) { return 0; }
}
