package com.galdalix.stingray.ddpdf;

import de.intarsys.pdf.cds.CDSRectangle;
import de.intarsys.pdf.content.CSContent;
import de.intarsys.pdf.cos.COSName;
import de.intarsys.pdf.font.PDFontType1;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDActionURI;
import de.intarsys.pdf.pd.PDImage;
import de.intarsys.pdf.pd.PDLinkAnnotation;
import de.intarsys.pdf.pd.PDPage;
import de.intarsys.pdf.pd.PDResources;
import de.intarsys.tools.locator.FileLocator;

import java.io.File;

/**
 * Builds test PDFs with jPod. Page n (1-based) has an underlined heading "Heading Pn" in Helvetica-Bold, a line
 * "Body text Pn" in Times-Roman linked to LINK, a ruled 3 x 3 table (Name Qty Price / Apple 3 120 /
 * Pear 5 80) and a 40 x 20 red image.
 */
public final class TestPdf {
  public static final String[][] TABLE = { { "Name", "Qty", "Price" }, { "Apple", "3", "120" },
      { "Pear", "5", "80" } };

  public static final String LINK = "http://www.example.org/";

  public static File build(File file, int pages) throws Exception {
    PDDocument doc = PDDocument.createNew();
    PDImage image = (PDImage) PDImage.META.createNew();
    image.setWidth(40);
    image.setHeight(20);
    image.setBitsPerComponent(8);
    image.cosSetColorSpace(COSName.constant("DeviceRGB"));
    byte[] rgb = new byte[40 * 20 * 3];
    for (int i = 0; i < rgb.length; i += 3) rgb[i] = (byte) 255;
    image.setBytes(rgb);
    for (int n = 1; n <= pages; n++) {
      StringBuilder cs = new StringBuilder();
      cs.append("BT /F1 18 Tf 72 720 Td (Heading P" + n + ") Tj ET\n");
      cs.append("BT /F2 12 Tf 72 690 Td (Body text P" + n + ") Tj ET\n");
      cs.append("0.5 w\n");
      cs.append("72 717 m 168 717 l S\n"); // underline of the heading
      for (int r = 0; r <= 3; r++) cs.append("72 " + (600 - 30 * r) + " m 432 " + (600 - 30 * r) + " l S\n");
      for (int c = 0; c <= 3; c++) cs.append((72 + 120 * c) + " 600 m " + (72 + 120 * c) + " 510 l S\n");
      for (int r = 0; r < 3; r++)
        for (int c = 0; c < 3; c++)
          cs.append("BT /F2 10 Tf " + (80 + 120 * c) + " " + (580 - 30 * r) + " Td (" + TABLE[r][c] + ") Tj ET\n");
      cs.append("q 80 0 0 40 72 400 cm /Im1 Do Q\n");
      PDPage page = addPage(doc, cs.toString());
      PDResources res = page.getResources();
      res.addFontResource(COSName.create("F1"), PDFontType1.createNew(PDFontType1.FONT_Helvetica_Bold));
      res.addFontResource(COSName.create("F2"), PDFontType1.createNew(PDFontType1.FONT_Times_Roman));
      res.addXObjectResource(COSName.create("Im1"), image);
      PDLinkAnnotation link = (PDLinkAnnotation) PDLinkAnnotation.META.createNew();
      link.setRectangle(new CDSRectangle(72, 686, 135, 701));
      link.setAction(PDActionURI.createNew(LINK));
      page.addAnnotation(link);
    }
    doc.save(new FileLocator(file));
    doc.close();
    return file;
  }

  /** Appends a 612 x 792 pt page with the given content and empty resources, for the caller to fill. */
  public static PDPage addPage(PDDocument doc, String content) throws Exception {
    PDPage page = (PDPage) PDPage.META.createNew();
    page.setMediaBox(new CDSRectangle(0, 0, 612, 792));
    doc.addPageNode(page);
    page.setResources((PDResources) PDResources.META.createNew());
    page.setContentStream(CSContent.createFromBytes(content.getBytes("ISO-8859-1")));
    return page;
  }

  private TestPdf() {
  }
}
