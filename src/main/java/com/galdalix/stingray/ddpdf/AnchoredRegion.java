/*
 * Holds one rectangular anchor on a page: its bounds, its AnchorType and a text payload such as a
 * URI or a destination name. Instances come only from create. Bounds and type are fixed after
 * that, and only the contents can change. Equality and hashing cover all three fields and tolerate
 * nulls.
 */
package com.galdalix.stingray.ddpdf;

import com.galdalix.common.util.Utils;

import java.awt.Rectangle;
import java.util.Objects;

public class AnchoredRegion {
  /**
   * Key under which a page's list of regions is filed in and fetched from the page data store.
   */
  public static final String ANCHOR_KEY = "AnchoredRegion";
  
  public static AnchoredRegion create(Rectangle bounds, AnchorType type, String contents) {
    return new AnchoredRegion(bounds, type, contents);
  }

  private Rectangle bounds;
  private AnchorType type;
  private String contents;

  /**
   * Returns the stored Rectangle itself, so changing it also changes this region's equality and
   * hash.
   */
  public final Rectangle getBounds() {
    return bounds;
  }

  public final AnchorType getType() {
    return type;
  }
  
  public final boolean isType(AnchorType typ) {
    return getType() == typ;
  }

  public final String getContents() {
    return contents;
  }
  
  public final void setContents(String contents) {
    this.contents = contents;
  }

  @Override
  public final boolean equals(final Object obj) {
    if (!(obj instanceof AnchoredRegion)) return false;
    AnchoredRegion ar = (AnchoredRegion) obj;
    return Utils.equalsNullSafe(type, ar.getType()) 
        && Utils.equalsNullSafe(bounds, ar.getBounds())
        && Utils.equalsNullSafe(contents, ar.getContents());
  }

  @Override
  public final int hashCode() {
    return Objects.hash(type, bounds, contents);
  }

  @Override
  public final String toString() {
    return "[AnchoredRegion: type: " + type + ", " + "bounds: " + bounds + ", "
        + "contents: " + contents + "]";
  }

  private AnchoredRegion(Rectangle bounds, AnchorType type, String contents) {
    this.bounds = bounds;
    this.type = type;
    this.contents = contents;
  }
}
