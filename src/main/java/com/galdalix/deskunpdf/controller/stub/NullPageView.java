/*
 * A DocumentView with no display: it remembers only the page passed to showPage and owns a
 * NullToolbarState, and every other call is ignored or returns an empty or null result.
 */
package com.galdalix.deskunpdf.controller.stub;

import com.galdalix.common.Credentials2;
import com.galdalix.deskunpdf.controller.DocumentToolbar;
import com.galdalix.deskunpdf.controller.DocumentView;

public class NullPageView implements DocumentView {

    private DocumentToolbar documentToolbar = new NullToolbarState();
    /**
     * Starts at 0 and changes only through showPage; no range check is made, so any int, negative
     * included, comes back as given.
     */
    private int currentPage;

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public final DocumentToolbar getDocumentToolbar() {
        return documentToolbar;
    }

    public void handleEvent(Object event) {
        
    }

    @Override
    public final int[] getSelectedPages() {
        // A fresh empty array on each call; no page is ever selected.
        return new int[0];
    }

    @Override
    public void onDocumentToolbarStateChanged() {
        
    }

    @Override
    public void invalidate(boolean documentChanged) {
    }

    @Override
    public void invalidatePageImage() {
    }

    @Override
    public void onSelected() {
            
    }

    @Override
    public void showPage(int pageNo) {
        currentPage = pageNo;
    }

    @Override
    public Credentials2[] getDocuments() {
        // Callers get null, not an empty array, and must check for it.
        return null;
    }

    @Override
    public void updateDocumentStatus() {
    }

    @Override
    public void updatePasswordArea() {
    }
}
