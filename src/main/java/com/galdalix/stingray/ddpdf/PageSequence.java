package com.galdalix.stingray.ddpdf;

import com.galdalix.common.Credentials2;

import de.intarsys.pdf.cds.CDSRectangle;
import de.intarsys.pdf.pd.PDPage;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One page of a PDF document as a group of PDF pages: the first is the document's own page, any
 * later ones (the OCR result) are added with addPage and dropped again by keepFirstPage.
 */
public class PageSequence {
  private final List pages = new ArrayList();
  private final Credentials2 owner;
  private int mode;
  private List selection = Collections.EMPTY_LIST;
  private Dimension cachedSize;

  public PageSequence(PDPage page, Credentials2 owner) {
    this.pages.add(page);
    this.owner = owner;
  }

  public final synchronized void addPage(PDPage page) {
    pages.add(page);
  }

  public final synchronized PDPage getFirstPage() {
    return (PDPage) pages.get(0);
  }

  public final synchronized PDPage[] getPages() {
    return (PDPage[]) pages.toArray(new PDPage[pages.size()]);
  }

  /**
   * Drops every page after the first.
   */
  public final synchronized void keepFirstPage() {
    while (pages.size() > 1) {
      pages.remove(pages.size() - 1);
    }
  }

  /**
   * Measures the first page as it is shown (crop box, sides swapped for 90 and 270 degree
   * rotation) and keeps the result for getCachedSize.
   */
  public final synchronized Dimension getFirstPageSize() {
    Rectangle bounds = getPageInfo(0).bounds;
    cachedSize = new Dimension(bounds.width, bounds.height);
    return cachedSize;
  }

  public final synchronized Dimension getCachedSize() {
    if (cachedSize == null) {
      getFirstPageSize();
    }
    return cachedSize;
  }

  /**
   * The document model this page belongs to.
   */
  public final Credentials2 getOptions() {
    return owner;
  }

  public final synchronized int getMode() {
    return mode;
  }

  public final synchronized void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * The anchored regions of this page, set after preprocessing.
   */
  public final synchronized List getSelection() {
    return selection;
  }

  public final synchronized void setSelection(List selection) {
    this.selection = selection;
  }

  /**
   * Viewport of the page at the given index: its shown box in PDF units, its rotation and the
   * transform from PDF user space to the top-down shown page.
   */
  public final synchronized PageViewport getPageInfo(int index) {
    PDPage page = (PDPage) pages.get(index);
    CDSRectangle box = page.getCropBox();
    if (box == null) {
      box = page.getMediaBox();
    }
    box = box.copy().normalize();
    int rotation = page.getRotate();
    boolean swap = (rotation % 180) != 0;
    Rectangle bounds = new Rectangle(Math.round(box.getLowerLeftX()), Math.round(box.getLowerLeftY()),
        Math.round(swap ? box.getHeight() : box.getWidth()),
        Math.round(swap ? box.getWidth() : box.getHeight()));
    AffineTransform transform = AffineTransform.getScaleInstance(1, -1);
    transform.translate(-bounds.getMinX(), -bounds.getMaxY());
    if (rotation != 0) {
      double x = (rotation != 90) && (rotation != -270) ? bounds.getMaxX() : 0.0;
      double y = (rotation != 270) && (rotation != -90) ? bounds.getMaxY() : 0.0;
      transform.translate(x, y);
      transform.rotate(Math.toRadians(-rotation));
    }
    return new PageViewport(bounds, rotation, rotation, transform);
  }
}
