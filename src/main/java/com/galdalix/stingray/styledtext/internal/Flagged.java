/*
 * Pairs an int value with a boolean flag and is Comparable; PlacementScore orders by its overlap
 * ratio.
 */
package com.galdalix.stingray.styledtext.internal;

interface Flagged extends Comparable {
    int LOW = 0;
    int HIGH = 1;
    int MAX = 3;

    int getValue();
    boolean isFlag();
}
