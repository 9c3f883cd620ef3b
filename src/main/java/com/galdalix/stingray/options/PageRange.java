/*
 * Holds one inclusive, one-based page interval parsed from a single selection token and tests
 * zero-based page indices against it; a missing bound defaults to 1 or Integer.MAX_VALUE.
 */
package com.galdalix.stingray.options;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.Utils;

// Supported formats:
// 1-6
// 2,3,4,9
// 1-6,8,10,13-19
// 1-6,8,10,13-
// 1-,8,10,13-

class PageRange {

    private int startPage = 1;
    private int endPage = Integer.MAX_VALUE;

    /**
     * Only the first dash splits: "13-" gives 13 to Integer.MAX_VALUE, "-5" gives 1 to 5, and "9"
     * sets both bounds to 9. Non-numeric text throws NumberFormatException, and a start above the
     * end throws DDException code 4.
     */
    PageRange(String range) {
        // tokenize the string
        int tokenIndex = range.indexOf("-");
        if (tokenIndex == -1) {
            startPage = parsePageNumber(range, startPage);
            endPage = parsePageNumber(range, endPage);
        } else {
            String start = range.substring(0, tokenIndex);
            String end = range.substring(tokenIndex + 1);
            startPage = parsePageNumber(start, startPage);
            endPage = parsePageNumber(end, endPage);
            if (startPage > endPage) {
                throw new DDException(4, "Start page must be less than or equal to end page.", "");
            }
        }
    }

    private static int parsePageNumber(String str, int defaultValue) {
        str = str.trim();

        if (Utils.isBlank(str)) {
            return defaultValue;
        } else {
            return Integer.parseInt(str);
        }
    }

    // page is zero-based, the range bounds are one-based
    final boolean isInRange(int page) {
        // For range 1-6, page 0 is tested as 1 and is in, while page 6 is tested as 7 and is out.
        return startPage <= ++page && page <= endPage;
    }
}
