/*
 * Orders sweep edges by position, then by kind, then by descending pair position, and finally by
 * rectangle index: ascending for starts, descending for ends.
 */
package com.galdalix.stingray.styledtext.internal;

import java.util.Comparator;

final class EdgeComparator implements Comparator {

    public int compare(Object a, Object b) {
        Edge edgeA = ((Edge) a);
        Edge edgeB = ((Edge) b);

        int comparison = edgeA.position - edgeB.position;

        if (comparison == 0) {
            // At equal positions an end scores -1 and a start 1, so ends sort first (-1 - 1 = -2).
            // A rectangle ending at 50 closes before one starting at 50 opens.
            comparison = (edgeA.isStart() ? 1 : -1) - (edgeB.isStart() ? 1 : -1);

            if (comparison == 0) {
                // Of two starts, the one ending later opens first as the outer node; of two ends,
                // the inner one closes first.
                comparison = edgeB.pair.position - edgeA.pair.position;

                if (comparison == 0) {
                    comparison = (edgeA.isStart() ? 1 : -1) * (edgeA.index - edgeB.index);
                }
            }
        }

        return comparison;
    }
}
