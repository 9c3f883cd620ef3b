package com.galdalix.stingray.ddpdf;

import com.galdalix.awt.geom.IntLine;

import java.util.Comparator;

/**
 * Orders StrokedLines by y, then by x, so lines of one row lie next to each other.
 */
class LineYComparator implements Comparator {
  final PdfTextExtractor owner;

  LineYComparator(PdfTextExtractor owner) {
    this.owner = owner;
  }

  @Override
  public int compare(Object o1, Object o2) {
    IntLine a = ((StrokedLine) o1).getTopEdge();
    IntLine b = ((StrokedLine) o2).getTopEdge();
    if (a.y1 != b.y1) {
      return a.y1 < b.y1 ? -1 : 1;
    }
    return Integer.compare(Math.min(a.x1, a.x2), Math.min(b.x1, b.x2));
  }
}
