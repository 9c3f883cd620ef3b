package com.galdalix.ocr.impl;

import com.galdalix.stingray.ddpdf.TestPdf;

import de.intarsys.pdf.cos.COSName;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDImage;
import de.intarsys.tools.locator.FileLocator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;

/**
 * Builds a one-page PDF whose page is only a grey image (150 dpi, US Letter) of printed text: one
 * line of large sans-serif type per string, drawn with Java2D.
 */
public final class ScannedPdf {
  public static File build(File file, String... lines) throws Exception {
    BufferedImage img = new BufferedImage(1275, 1650, BufferedImage.TYPE_BYTE_GRAY);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, img.getWidth(), img.getHeight());
    g.setColor(Color.BLACK);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 60));
    for (int i = 0; i < lines.length; i++) g.drawString(lines[i], 150, 250 + 120 * i);
    g.dispose();
    PDImage image = (PDImage) PDImage.META.createNew();
    image.setWidth(img.getWidth());
    image.setHeight(img.getHeight());
    image.setBitsPerComponent(8);
    image.cosSetColorSpace(COSName.constant("DeviceGray"));
    image.setBytes(((DataBufferByte) img.getRaster().getDataBuffer()).getData());
    PDDocument doc = PDDocument.createNew();
    TestPdf.addPage(doc, "q 612 0 0 792 0 0 cm /Im1 Do Q\n").getResources().addXObjectResource(COSName.create("Im1"), image);
    doc.save(new FileLocator(file));
    doc.close();
    return file;
  }

  private ScannedPdf() {
  }
}
