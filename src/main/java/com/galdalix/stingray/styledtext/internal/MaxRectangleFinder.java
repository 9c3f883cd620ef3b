/*
 * Sums the matrix rows over each row range, through SubRange objects cached per range, and runs a
 * maximum-subarray scan across the summed columns. The best range found becomes the result, with
 * rows along x and columns along y. The result is cached until setMatrix resets it.
 */
package com.galdalix.stingray.styledtext.internal;

import java.awt.Rectangle;
import java.util.HashMap;

/**
 * Finds the rectangle with the highest sum of cell scores in a matrix.
 */
public class MaxRectangleFinder {
    public static int UNSET = -1;
    public static int MIN_SCORE = -14;
    public static int LIMIT = 5;

    int[][] matrix;

    private Rectangle bestRect;
    int rows;
    int cols;
    HashMap cache;

    public int[][] getMatrix() {
        return matrix;
    }

    public void setMatrix(int[][] m) {
        matrix = m;
        bestRect = null;
    }

    public RangeResult maxSubarray(int[] seq) {
        // max starts at 0, so a sequence with no positive running sum returns sum 0 and range 0 to
        // 0; ties keep the earlier range. Example: [2, -5, 3, 4] resets after index 1 and returns
        // start 2, end 3, sum 7.
        int max = 0;
        int sum = 0;
        int start = 0;
        int end = 0;
        int last = 0;

        for (int i = 0; i < seq.length; i++) {
            sum += seq[i];

            if (sum > max) {
                max = sum;
                start = last;
                end = i;
            } else
            if (sum < 0) {
                sum = 0;
                last = i + 1;
            }
        }

        return new RangeResult(this, start, end, max);
    }

    public Rectangle largestRectangle() {
        if (bestRect == null) {
            int maxArea = 0;
            long startTime = System.currentTimeMillis();
            rows = matrix.length;
            cols = matrix[0].length;
            cache = new HashMap();
            SubRange current = new SubRange(this, 0, 0);

            // With 5 rows the loops cover row ranges 0 to 2, 0 to 3 and 1 to 3. With 4 rows only 0
            // to 2 is covered, and with fewer rows none, giving a null result.
            for (int h = 0; h < rows - 1; h++) {
                for (int w = 2; w < (rows - 1) - h; w++) {
                    SubRange range = current.subRange(h, h + w);
                    int[] s = range.computeSums();

                    RangeResult result = maxSubarray(s);

                    if (result.sum > maxArea) {
                        maxArea = result.sum;
                        // x is the first row, width the number of rows, y the first column and
                        // height the number of columns; a result less than two columns wide is
                        // discarded below.
                        bestRect = new Rectangle(h, result.top, w + 1, (result.bottom - result.top) + 1);
                    }
                }
            }

            if ((bestRect != null) && (bestRect.height < 2)) {
                bestRect = null;
            }
        }

        return bestRect;
    }
}
