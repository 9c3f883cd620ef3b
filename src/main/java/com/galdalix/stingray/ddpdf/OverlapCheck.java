package com.galdalix.stingray.ddpdf;

import com.galdalix.stingray.styledtext.Glyph;
import com.galdalix.stingray.styledtext.TextChunk;

import java.awt.Rectangle;

/**
 * Compares a text segment with an underline: overlap is the part of the segment's glyph box
 * (getClipBounds) that the target's hit box crosses, tolerance the largest gap (half the glyph
 * height) between the baseline and the line.
 */
class OverlapCheck {
  final Glyph chunk;
  final Rectangle overlap;
  final float tolerance;
  final PdfTextExtractor owner;

  OverlapCheck(PdfTextExtractor owner, TextChunk seg, UnderlineHitTarget target) {
    this.owner = owner;
    this.chunk = seg.getContent();
    this.overlap = chunk.getClipBounds().intersection(target.getBounds());
    this.tolerance = chunk.getLeading() / 2;
  }

  /**
   * True when the line runs under at least half of the segment's width.
   */
  final boolean isCovered() {
    return overlap.width * 2 >= chunk.getClipBounds().width;
  }
}
