/*
 * One step of a PageSequence walk: its label shows page progress, and running it advances the
 * sequence's shared page index.
 */
package com.galdalix.progress;

class PageItem implements LabeledRunnable {

    @Override
    public final String getLabel() {
        // A count of -1 means the total is unknown. Otherwise pageIndex 0 with a count of 5 gives
        // "1 of 5".
        if (sequence.pageCount == -1) {
            return "Please wait.";
        } else {
            int current = sequence.pageIndex + 1;
            return current + " of " + sequence.getPageCount();
        }
    }

    @Override
    public final void run() {
        // When isLastPage says so, the index jumps to pageCount, which PageIterator treats as the
        // end of the walk.
        if (sequence.isLastPage(sequence.pageIndex)) {
            sequence.pageIndex = sequence.pageCount;
        } else {
            ++sequence.pageIndex;
        }
    }

    PageItem(PageSequence sequence) {
        this.sequence = sequence;
    }

    final PageSequence sequence;

}
