package com.galdalix.stingray.ddpdf;

import com.galdalix.awt.geom.IntLine;

import java.util.Comparator;

/**
 * Orders StrokedLines by x, then by y, so lines of one column lie next to each other.
 */
class LineXComparator implements Comparator {
  final PdfTextExtractor owner;

  LineXComparator(PdfTextExtractor owner) {
    this.owner = owner;
  }

  @Override
  public int compare(Object o1, Object o2) {
    IntLine a = ((StrokedLine) o1).getTopEdge();
    IntLine b = ((StrokedLine) o2).getTopEdge();
    if (a.x1 != b.x1) {
      return a.x1 < b.x1 ? -1 : 1;
    }
    return Integer.compare(Math.min(a.y1, a.y2), Math.min(b.y1, b.y2));
  }
}
