package com.galdalix.stingray.ddpdf;

import de.intarsys.pdf.cds.CDSRectangle;
import de.intarsys.pdf.cos.COSArray;

/**
 * Reads a rectangle from a COSArray (the Rect entry of a named destination).
 */
class GaldalixRectangle extends CDSRectangle {
  GaldalixRectangle(StingrayGaldalixMethods owner, COSArray array) {
    super(array);
    this.owner = owner;
  }

  final StingrayGaldalixMethods owner;
}
