/*
 * Iterates a PageSequence by reading its shared pageIndex. Each next returns a PageItem whose run
 * advances that index, so hasNext stays true until some item moves pageIndex to pageCount.
 */
package com.galdalix.progress;

import java.util.Iterator;

class PageIterator implements Iterator {

    @Override
    public final boolean hasNext() {
        return peekIndex() != Integer.MIN_VALUE;
    }

    @Override
    public final Object next() {
        int result = peekIndex();
        if (result == Integer.MIN_VALUE) {
            throw new IllegalStateException();
        }
        // This writes back the same index it read. Calling next twice without running the returned
        // item therefore yields the same page again.
        sequence.pageIndex = result;
        return new PageItem(sequence);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    PageIterator(PageSequence sequence) {
        this.sequence = sequence;
    }

    /**
     * Integer.MIN_VALUE is the end marker, returned once pageIndex equals pageCount.
     */
    private int peekIndex() {
        int current = sequence.pageIndex;
        if (current == sequence.pageCount) {
            return Integer.MIN_VALUE;
        } else {
            return current;
        }
    }

    final PageSequence sequence;

}
