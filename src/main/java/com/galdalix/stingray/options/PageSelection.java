/*
 * Records which pages are chosen, either as an explicit array of page numbers or as a
 * comma-separated string parsed into PageRange objects. Callers must call setMaxPage before
 * isInSelection, and maxPageCount caps how many selected pages count. With a string and a positive
 * cap, the first query turns the ranges into a cached page array, and later queries read that
 * array.
 */
package com.galdalix.stingray.options;

import com.galdalix.common.serial.IPersistable;
import com.galdalix.common.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class PageSelection implements IPersistable {


    public PageSelection(int selectedPage) {
        this.selectedPages = new int[]{selectedPage};
    }


    /**
     * -1 marks this as unset; isInSelection throws until setMaxPage is called.
     */
    private int maxPage = -1;

    /**
     * Values of zero or less make string selections test ranges directly, while array selections
     * then match no page.
     */
    private int maxPageCount = Integer.MAX_VALUE;

    public PageSelection(int[] selectedPages) {
        this.selectedPages = selectedPages;
    }

    /**
     * An array-based source passes its own array, so both selections share it; otherwise the copy
     * reparses the string. A string selection already turned into an array is copied as an array,
     * without its string.
     */
    public final PageSelection copy() {
        PageSelection copy = null;
        if (this.selectedPages != null) {
            copy = new PageSelection(this.selectedPages);
        } else {
            copy = new PageSelection(this.selection);
        }
        copy.maxPage = this.maxPage;
        copy.maxPageCount = this.maxPageCount;
        return copy;
    }

    public final void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    public final void setMaxPageCount(int maxPageCount) {
        this.maxPageCount = maxPageCount;
    }

    public final boolean isInSelection(int page) {
        if (maxPage == -1) {
            throw new IllegalStateException("Max page not initialized");
        }
        boolean inSelection = false;

        if (selectedPages != null) {
            int zpage = 0;
            // Only the first min(length, maxPageCount) entries count: with maxPageCount 2 and
            // pages [4,7,9], page 9 is outside.
            for (int idx = 0; idx < Math.min(selectedPages.length, maxPageCount); idx++) {
                zpage = selectedPages[idx];
                if (zpage == page) {
                    inSelection = true;
                    break;
                }
            }
        } else {
            if (selection != null) {
                // We can create the selectedPages array before iterating it if the size (count) is set
                if (maxPageCount > 0) {
                    int maxPageCountToReturn = maxPageCount;
                    int originalMaxPageCount = maxPageCount;
                    // Set to -1 so the nested isInSelection calls take the range branch instead of
                    // re-entering this one.
                    maxPageCount = -1;
                    int[] tempSelectedPages = new int[Math.min(maxPage, maxPageCountToReturn)];
                    int tempSelectedPageCount = 0;
                    // Pages are scanned from 0 to maxPage - 1: with maxPage 5, maxPageCount 2 and
                    // pages 1, 3 and 4 in the ranges, 1 and 3 are stored and the scan stops, so
                    // page 4 then counts as outside.
                    for (int i = 0; maxPageCountToReturn > 0 && i < maxPage; i++) {
                        if (isInSelection(i)) {
                            tempSelectedPages[tempSelectedPageCount++] = i;
                            maxPageCountToReturn--;
                        }
                    }

                    selectedPages = new int[tempSelectedPageCount];
                    if (tempSelectedPageCount > 0) {
                        System.arraycopy(tempSelectedPages, 0, selectedPages, 0, tempSelectedPageCount);
                    }
                    // With the cap restored and selectedPages now set, this call takes the array
                    // branch.
                    maxPageCount = originalMaxPageCount;
                    inSelection = isInSelection(page);
                } else {
                    if (ranges.size() == 0) {
                        // If no range is specified then every page is in selection
                        inSelection = true;
                    } else {
                        for (int i = 0; i < ranges.size(); i++) {
                            PageRange pr = (PageRange) ranges.get(i);
                            if (pr.isInRange(page)) {
                                inSelection = true;
                                break;
                            }
                        }
                    }
                }
            } else {
                // Reached when neither an array nor a selection string is set, for example after
                // setSelection(null) before any array was built.
                throw new IllegalStateException();
            }
        }

        return inSelection;
    }

    public final String getSelection() {
        return selection;
    }

    private String selection;

    public final void setSelection(String selection) {
        this.selection = selection;
        ranges.clear();
        if (selection != null) {
            parseSelectionString();
        }
    }

    private int[] selectedPages;

    public PageSelection() {
        this("");
    }

    public PageSelection(String input) {
        if (input == null) {
            input = "";
        }
        selection = input;
        parseSelectionString();
    }

    /**
     * Field initializers run before any constructor body, so this list already exists when the
     * String constructor parses into it.
     */
    private List ranges = new ArrayList();

    /**
     * Splits on commas, trims each token and skips blank ones, so " 1-3, ,7" yields two ranges;
     * ranges are appended, so setSelection clears the list before reparsing.
     */
    private void parseSelectionString() {
        StringTokenizer st = new StringTokenizer(selection, ",");
        String tok = null;

        while (st.hasMoreTokens()) {
            tok = st.nextToken().trim();

            if (Utils.isBlank(tok)) {
                continue;
            }

            ranges.add(new PageRange(tok));
        }
    }

    @Override
    public String toString() {
        return "Range:" + ranges + " - selection:" + selection + " - selectedPages:" + Arrays.toString(selectedPages);
    }
}
