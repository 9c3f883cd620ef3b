/*
 * Output of maxSubarray: top and bottom are the inclusive first and last indexes of the best run,
 * and sum is its total.
 */
package com.galdalix.stingray.styledtext.internal;

class RangeResult {
    int top;
    int bottom;
    int sum;

    final MaxRectangleFinder owner;

    public RangeResult(MaxRectangleFinder owner, int top, int bottom, int sum) {
        this.owner = owner;
        this.top = top;
        this.bottom = bottom;
        this.sum = sum;
    }
}
