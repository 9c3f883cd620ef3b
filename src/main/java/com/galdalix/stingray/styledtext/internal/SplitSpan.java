package com.galdalix.stingray.styledtext.internal;

/**
 * Result of TableBuilder.findSpan: first grid index, number of grid cells spanned, and flags
 * (bit 1 start near its break, bit 2 end near its break).
 */
class SplitSpan {
    final int start;
    final int span;
    final int flags;

    SplitSpan(int start, int span, int flags) {
        this.start = start;
        this.span = span;
        this.flags = flags;
    }
}
