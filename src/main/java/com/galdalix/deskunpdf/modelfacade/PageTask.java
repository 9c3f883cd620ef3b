/*
 * Wraps one step of a ConversionJob as a labelled runnable for progress reporting. Index -1 only
 * reports the preparing state. Other indexes report the page state, convert the page and then
 * increment the job's shared convertedCount, which the labels read. Failures are printed, and they
 * are rethrown as DDException only under certain conditions.
 */
package com.galdalix.deskunpdf.modelfacade;

import com.galdalix.common.exception.DDException;
import com.galdalix.progress.LabeledRunnable;

class PageTask implements LabeledRunnable {
    final ConversionJob job;

    private int pageIndex;

    PageTask(ConversionJob job, int pageIndex) {
        this.job = job;
        this.pageIndex = pageIndex;
    }

    /* (non-Javadoc)
     * @see com.galdalix.progress.LabeledRunnable#getLabel()
     */
    @Override
    public final String getLabel() {
        if (pageIndex == -1) {
            return "Preprocessing";
        } else if (job.convertedCount == job.getPageCount()) {
            return "Trial Page";
        }
        // For example, with 2 pages converted out of 10 the label reads "Page 3 of 10".
        return "Page " + (job.convertedCount + 1) + " of " + job.getPageCount();
    }

    /* (non-Javadoc)
     * @see com.galdalix.progress.LabeledRunnable#run()
     */
    @Override
    public final void run() {
        try {
            if (pageIndex == -1) {
                if (job.listener != null) {
                    job.listener.onStateChanged(ConversionListener.STATE_PREPARING, pageIndex);
                }
            } else {                    
                if (job.listener != null) {
                    job.listener.onStateChanged(ConversionListener.STATE_PAGE, pageIndex);
                }
                job.converter.convertPage(pageIndex);
                // Incremented only after a successful conversion, so a failed page does not
                // advance the label.
                job.convertedCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            PdfDocumentModel doc = job.converter.getContext().getDocument();
            // The error is rethrown only for a non-null document that is not in state 5, an
            // exception that is not a NullPointerException, a message that is non-null and not
            // "unexpected exception", and a job state that is neither 5 nor 6; otherwise it is
            // only printed.
            if (doc != null &&
                    doc.getState() != 5 &&
                    ! (e instanceof NullPointerException) &&
                    e.getMessage() != null && !e.getMessage().equalsIgnoreCase("unexpected exception") &&
                    job.state != 6 && job.state != 5) {
                throw new DDException(5, "Error converting page [" + doc.getDisplayName() + "]", e);
            }
        }
    }

}
