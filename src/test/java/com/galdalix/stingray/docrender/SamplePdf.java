package com.galdalix.stingray.docrender;

import de.intarsys.pdf.cds.CDSRectangle;
import de.intarsys.pdf.content.common.CSCreator;
import de.intarsys.pdf.font.PDFont;
import de.intarsys.pdf.font.PDFontType1;
import de.intarsys.pdf.pd.PDActionURI;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDImage;
import de.intarsys.pdf.pd.PDImageFactory;
import de.intarsys.pdf.pd.PDLinkAnnotation;
import de.intarsys.pdf.pd.PDPage;
import de.intarsys.tools.locator.FileLocator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Test input shared by the engine tests: a two-page PDF built with jPod. Page 1 holds WORD1 (in
 * Helvetica) and WORD2 (in Times), an image and a link; page 2 holds a ruled 3 x 3 table.
 */
public class SamplePdf {

    public static final String WORD1 = "Alphabet";
    public static final String WORD2 = "Deltaform";
    public static final String LINK_WORD = "Website";
    public static final String LINK_URL = "http://www.example.org/";
    /** The table of page 2, row by row. */
    public static final String[][] TABLE = {
        { "Item", "Quantity", "Price" },
        { "Apple", "3", "150" },
        { "Pear", "5", "225" } };

    public static File write(File dir) throws IOException {
        File jpg = new File(dir, "sample-image.jpg");
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 64, 48);
        g.setColor(Color.BLUE);
        g.fillOval(8, 8, 32, 32);
        g.dispose();
        ImageIO.write(img, "jpg", jpg);

        PDDocument doc = PDDocument.createNew();
        doc.setTitle("Sample");
        doc.setAuthor("Tester");
        PDFont helvetica = PDFontType1.createNew(PDFontType1.FONT_Helvetica);
        PDFont times = PDFontType1.createNew(PDFontType1.FONT_Times_Roman);

        PDPage page1 = newPage(doc);
        CSCreator c = CSCreator.createNew(page1);
        text(c, helvetica, 20, 72, 740, "Quarterly " + WORD1);
        text(c, helvetica, 12, 72, 700, WORD1 + " report of the first quarter");
        text(c, times, 12, 72, 670, WORD2 + " written in another typeface");
        text(c, helvetica, 12, 72, 640, LINK_WORD + " link");
        PDImage image = PDImageFactory.getPDImage(jpg.getAbsolutePath());
        c.saveState();
        c.transform(128, 0, 0, 96, 72, 480);
        c.doXObject(null, image);
        c.restoreState();
        c.close();
        PDLinkAnnotation link = (PDLinkAnnotation) PDLinkAnnotation.META.createNew();
        link.setRectangle(new CDSRectangle(70, 636, 160, 654));
        link.setAction(PDActionURI.createNew(LINK_URL));
        page1.addAnnotation(link);

        PDPage page2 = newPage(doc);
        c = CSCreator.createNew(page2);
        text(c, times, 14, 72, 740, "Price list");
        float left = 72, top = 700, cellW = 120, cellH = 24;
        c.setLineWidth(1);
        for (int i = 0; i <= TABLE.length; i++) {
            c.penMoveTo(left, top - i * cellH);
            c.penLineTo(left + 3 * cellW, top - i * cellH);
        }
        for (int j = 0; j <= 3; j++) {
            c.penMoveTo(left + j * cellW, top);
            c.penLineTo(left + j * cellW, top - TABLE.length * cellH);
        }
        c.pathStroke();
        for (int i = 0; i < TABLE.length; i++) {
            for (int j = 0; j < 3; j++) {
                text(c, helvetica, 11, left + j * cellW + 6, top - (i + 1) * cellH + 8, TABLE[i][j]);
            }
        }
        c.close();

        File pdf = new File(dir, "sample.pdf");
        doc.save(new FileLocator(pdf));
        doc.close();
        return pdf;
    }

    private static PDPage newPage(PDDocument doc) {
        PDPage page = (PDPage) PDPage.META.createNew();
        page.setMediaBox(new CDSRectangle(0, 0, 612, 792));
        doc.getPageTree().addNode(page);
        return page;
    }

    private static void text(CSCreator c, PDFont font, float size, float x, float y, String s) {
        byte[] bytes = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        c.textBegin();
        c.textSetFont(null, font, size);
        c.textMoveTo(x, y);
        c.textShow(bytes, 0, bytes.length);
        c.textEnd();
    }
}
