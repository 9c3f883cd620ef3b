/*
 * A ConvertibleDocument describing a titled run of pages, holding the page count, the current
 * index and a state code set by callers. Its name, id and display name are all the title. Page
 * walking is done by PageIterator and PageItem, which read and write the package-private pageCount
 * and pageIndex fields directly.
 */
package com.galdalix.progress;

import java.util.Iterator;

public class PageSequence implements ConvertibleDocument {

    public PageSequence(String title, int pageCount) {
        this.title = title;
        this.pageCount = pageCount;
    }
    
    public final String getTitle() {
        return getName();
    }

    @Override
    public final int getState() {
        return code;
    }

    @Override
    public final String getName() {
        return title;
    }

    @Override
    public final int getPageIndex() {
        return pageIndex;
    }

    @Override
    public final int getPageCount() {
        return pageCount;
    }

    @Override
    public final void setState(int code, Object context) {
        this.code = code;
    }

    @Override
    public void setError(String message, Throwable error) {
    }

    @Override
    public final Iterator pages() {
        // Returns a PageIterator over this object's shared pageIndex. Iterators from separate
        // calls therefore continue from the same position rather than each starting at zero.
        Iterator iterator = (this.iterator == null) ?
            new PageIterator(this) : this.iterator;
        this.iterator = null;
        return iterator;
    }
        
    @Override
    public final String getDisplayName() {
        return getTitle();
    }

    @Override
    public final String getId() {
        return title;
    }

    /**
     * A pageCount of -1 means the total is unknown.
     */
    @Override
    public int getProgressMode() {
        // Returns 1 for an unknown total and 0 otherwise. With the default isLastPage,
        // incrementing from zero never lands on -1, so only an override returning true ends such a
        // walk.
        return (pageCount == -1) ? 1 : 0;
    }
    
    /**
     * Hook for subclasses. Returning true makes PageItem.run set pageIndex to pageCount, which
     * ends iteration.
     */
    protected boolean isLastPage(int pageIndex) {
        return false;
    }

    private String title;
    private int code;

    int pageCount;
    /**
     * Declared volatile, so an index advanced on one thread is visible to another reading
     * progress. It starts at 0.
     */
    volatile int pageIndex;
    private Iterator iterator;

}
