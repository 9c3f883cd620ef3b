package com.galdalix.stingray.ddpdf;

import com.galdalix.awt.util.GeomUtil;
import com.galdalix.stingray.docrender.AnchoredBounds;
import com.galdalix.stingray.styledtext.Anchor;
import com.galdalix.stingray.styledtext.SegmentContainer;
import com.galdalix.stingray.styledtext.TextChunk;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * A link area of the page being rendered, in the same space as the glyph boxes. Segments it takes
 * are marked with the link bit (8) and mapped to this region in the owner's anchors; clear drops
 * those entries again. The anchor is made once, since runs are joined only under the same anchor.
 */
class LinkRegion implements SegmentContainer, AnchoredBounds {
  final PdfTextExtractor owner;
  private final AnchoredRegion region;
  private final Rectangle bounds;
  private final Anchor anchor;
  private final List segments = new ArrayList();

  LinkRegion(PdfTextExtractor owner, AnchoredRegion region) {
    this.owner = owner;
    this.region = region;
    this.bounds = GeomUtil.transform(region.getBounds(), owner.lastTransform);
    this.anchor = new Anchor(PdfTextExtractor.toAnchorType(region.getType()), region.getContents());
  }

  @Override
  public final Rectangle getBounds() {
    return bounds;
  }

  @Override
  public final Anchor getAnchor() {
    return anchor;
  }

  @Override
  public final void addSegment(TextChunk seg) {
    seg.setRotation(8);
    owner.anchors.put(seg, this);
    segments.add(seg);
  }

  @Override
  public final boolean containsSegment(TextChunk seg) {
    return bounds.intersects(seg.getContent().getBounds());
  }

  @Override
  public final void clear() {
    for (int i = 0; i < segments.size(); i++) {
      owner.anchors.remove(segments.get(i));
    }
    segments.clear();
  }

  @Override
  public final String toString() {
    return region.toString();
  }
}
