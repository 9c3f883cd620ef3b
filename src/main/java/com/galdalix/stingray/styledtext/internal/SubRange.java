/*
 * Computes each range's sums once and keeps them in sums. It splits the inclusive row range at its
 * midpoint and adds the two halves. subRange looks ranges up in the owner's cache, so overlapping
 * ranges share their halves. The owner's rows, cols and cache must be set first, as
 * largestRectangle does.
 */
package com.galdalix.stingray.styledtext.internal;

/**
 * Cached column sums over a range of matrix rows.
 */
class SubRange {
    int start;
    int end;
    int[] sums;

    final MaxRectangleFinder owner;

    int[] computeSums() {
        if (sums == null) {
            sums = new int[owner.cols];

            if (end - start > 0) {
                // Example: rows 0 to 3 split into 0 to 1 and 2 to 3, and each of those splits into
                // single rows that copy the matrix row.
                int mid = (start + end) / 2;
                SubRange left = subRange(start, mid);
                SubRange right = subRange(mid + 1, end);

                for (int i = 0; i < owner.cols; i++) {
                    // After the first column these calls return the arrays already computed.
                    int[] lsums = left.computeSums();
                    int[] rsums = right.computeSums();
                    sums[i] = lsums[i] + rsums[i];
                }
            } else {
                for (int i = 0; i < owner.cols; i++) {
                    sums[i] = owner.matrix[start][i];
                }
            }
        }

        return sums;
    }

    SubRange subRange(int start, int end) {
        // The key is start + end × rows; with 10 rows, range 2 to 5 gives 52.
        Integer key = new Integer(start + end * owner.rows);
        Object range = owner.cache.get(key);

        if (range == null) {
            range = new SubRange(owner, start, end);
            owner.cache.put(key, range);
        }

        return (SubRange) range;
    }

    public SubRange(MaxRectangleFinder owner, int start, int end) {
        this.owner = owner;
        this.start = start;
        this.end = end;
    }
}
