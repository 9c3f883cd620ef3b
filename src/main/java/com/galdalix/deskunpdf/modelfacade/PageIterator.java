/*
 * Yields the PageTask sequence for a job: a preprocessing step (-1), each selected page in
 * ascending order, then, in trial mode, the trial page (-2). With 3 pages and pages 0 and 2
 * selected this gives -1, 0 and 2, plus -2 in trial mode.
 */
package com.galdalix.deskunpdf.modelfacade;

import java.util.Iterator;

class PageIterator implements Iterator {
    private int lastIndex;
    final ConversionJob job;

    PageIterator(ConversionJob job) {
        this.job = job;
        // -4 means nothing has been returned yet, so the first index is -1.
        lastIndex = -4;
    }

    @Override
    public final boolean hasNext() {
        int index = nextIndex();
        if (job.trialMode) {
            return index != -3;
        }
        return index != -2;
    }

    @Override
    public final Object next() {
        int index = nextIndex();
        // These are the end markers: -2 without trial mode, -3 with it.
        if (!job.trialMode && index == -2 || job.trialMode && index == -3) {
            throw new IllegalStateException();
        }
        lastIndex = index;
        return new PageTask(job, index);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    private int nextIndex() {
        if (lastIndex == -4) {
            return -1;
        }
        if (lastIndex >= -1) {
            int nof = job.converter.getPageCount();
            for (int i = lastIndex + 1; i < nof; i++) {
                if (job.selection.isInSelection(i)) {
                    return i;
                }
            }
        }
        // In trial mode the trial page (-2) is followed by the end marker (-3).
        if (lastIndex == -2) {
            return -3;
        }
        // After the last selected page this gives -2, which is the trial page in trial mode and
        // the end otherwise.
        return -2;
    }
}
