/*
 * Tracks one document's conversion as a progress job. The constructor counts the pages the
 * selection covers, pages() supplies the iterator of PageTask objects that do the work, and
 * setState reacts to state changes coming from the progress framework. PageIterator and PageTask
 * read the package-private fields directly, and PageTask raises convertedCount after each page,
 * which getPageIndex then reports as progress. Listener calls go out when iteration starts, for
 * each page from PageTask, and on finish; the listener may be null.
 */
package com.galdalix.deskunpdf.modelfacade;

import com.galdalix.common.app.PromptDisplayer;
import com.galdalix.common.app.PromptRegistry;
import com.galdalix.common.app.TaskScheduler;
import com.galdalix.progress.ConvertibleDocument;
import com.galdalix.stingray.options.PageSelection;

import java.util.Iterator;

/** Corresponds to a conversion request for a certain document.  */
public class ConversionJob implements ConvertibleDocument {

    /**
     * Read by PageIterator to decide whether a trial page (-2) follows the selected pages.
     */
    boolean trialMode;
    private static final int STATE_UNSTARTED = -4;
    private static final int STATE_PREPROCESS = -1;
    private static final int STATE_DONE = -2;
    private static final int STATE_TRIAL_DONE = -3;
    PageConverter converter;
    PageSelection selection;
    private TaskScheduler tracker;
    private PromptRegistry monitor;
    private PromptDisplayer notifier;
    ConversionListener listener;
    /**
     * Starts at 0; written by setState and read by PageTask to decide whether a failure is
     * rethrown.
     */
    int state;
    private int selectedCount;
    /**
     * Raised by PageTask after each page it converts; getPageIndex and PageTask.getLabel read it.
     */
    volatile int convertedCount;
    /**
     * Iterator handed in through setState(3, ...). pages returns it once and then clears
     * it, so the next call builds a new PageIterator.
     */
    private Iterator pendingPages;

    /**
     * @param trialMode affects page iterator.
     */
    public ConversionJob(final PageConverter converter, final PageSelection selection,
            final TaskScheduler tracker, final PromptRegistry monitor, final PromptDisplayer notifier,
            boolean trialMode, ConversionListener listener) {
        this.trialMode = trialMode;
        this.converter = converter;
        this.tracker = tracker;
        this.monitor = monitor;
        this.notifier = notifier;
        this.listener = listener;

        // Checked before the count below, since both the count and PageIterator call isInSelection
        // on it.
        if (selection == null) {
            throw new IllegalArgumentException("Page selection must not be null");
        }
        this.selection = selection;

        // Counts only indices from 0 up to the converter's page count minus one that the selection
        // contains; with 5 pages and 1 and 3 selected this gives 2, which getPageCount then
        // reports.
        int pageCount = converter.getPageCount();
        int selectedCount = 0;
        for (int i = 0; i < pageCount; i++) {
            if (selection.isInSelection(i)) {
                selectedCount++;
            }
        }

        this.selectedCount = selectedCount;
    }

    public final PageConverter getConverter() {
        return converter;
    }

    public final RenderJob getContext() {
        return converter.getContext();
    }

    public final String getPath() {
        return getId();
    }

    @Override
    public final int getState() {
        return state;
    }

    @Override
    public final String getId() {
        // The id, the path and the display name all come from this absolute path of the
        // converter's output file.
        return converter.getOutputFile().getAbsolutePath();
    }

    @Override
    public final int getPageIndex() {
        // A count of pages converted so far, not a page number; after 2 of 3 selected pages it is
        // 2.
        return convertedCount;
    }

    @Override
    public final int getPageCount() {
        return selectedCount;
    }

    @Override
    public final void setState(int newState, Object arg) {
        // Repeating the current state is ignored, so a second setState(6, ...) neither notifies
        // the listener nor finishes the converter again.
        if (this.state == newState) {
            return;
        }
        this.state = newState;
        if (newState == 3) {
            // The argument must be an Iterator or a ClassCastException follows; it replaces the
            // default PageIterator on the next pages() call.
            this.pendingPages = (Iterator) arg;
        } else {
            if (newState == 6) {
                if (listener != null) {
                    // The listener hears STATE_FINISHED, with -1 since no page applies, before the
                    // converter is finished.
                    listener.onStateChanged(ConversionListener.STATE_FINISHED, -1);
                }
                converter.finish();
            }
        }
    }

    @Override
    public void setError(String msg, Throwable throwable) {
    }

    @Override
    public final String getDisplayName() {
        return getPath();
    }

    @Override
    public final String getName() {
        return converter.getOutputFile().getName();
    }

    /**
     * The selected page count is known when the job is built.
     */
    @Override
    public final int getProgressMode() {
        return 0;
    }

    @Override
    public final Iterator pages() {
        // A document still in state 0 is opened first, with no prompt registry, before any page is
        // read.
        PdfDocumentModel doc = converter.getContext().getDocument();
        if (doc.getState() == 0) {
            doc.open((PromptRegistry) null);
        }

        if (listener != null) {
            listener.onStateChanged(ConversionListener.STATE_STARTED, -1);
        }
        // With no iterator stored, iteration starts over from the preprocessing step (-1).
        Iterator iterator = pendingPages == null ? new PageIterator(this) : pendingPages;
        pendingPages = null;
        return iterator;
    }
}
