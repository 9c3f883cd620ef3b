package com.galdalix.stingray.docrender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.io.ReadOnlyFile;
import com.galdalix.common.util.AppSettings;
import com.galdalix.deskunpdf.modelfacade.ConversionJob;
import com.galdalix.deskunpdf.modelfacade.DeskModel;
import com.galdalix.deskunpdf.modelfacade.PageConverter;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.deskunpdf.modelfacade.RenderJob;
import com.galdalix.progress.WorkTask;
import com.galdalix.stingray.ddpdf.TestPdf;
import com.galdalix.stingray.options.PageSelection;

import de.intarsys.pdf.cds.CDSRectangle;
import de.intarsys.pdf.cos.COSArray;
import de.intarsys.pdf.cos.COSCatalog;
import de.intarsys.pdf.cos.COSDictionary;
import de.intarsys.pdf.cos.COSName;
import de.intarsys.pdf.cos.COSString;
import de.intarsys.pdf.pd.PDAnnotation;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDLinkAnnotation;
import de.intarsys.pdf.pd.PDPage;
import de.intarsys.pdf.pd.PDSquareAnnotation;
import de.intarsys.tools.locator.FileLocator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.Properties;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.text.rtf.RTFEditorKit;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * Converts a two-page TestPdf to each document output type the way the program does (document model,
 * RenderJob, DeskModel.createRenderTask, the ConversionJob's page tasks) and reads the output back.
 */
public class OutputTypesTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File pdf;

    @BeforeClass
    public static void setUp() throws Exception {
        // The settings file is read as the program does in debug.
        Properties props = new Properties();
        props.load(OutputTypesTest.class.getResourceAsStream("/app.properties.plaintext"));
        try {
            AppSettings.getInstance().registerProperties("/app.properties", props);
        } catch (DDException alreadyRegistered) {
            // another test class of this JVM registered the same settings
        }
        pdf = TestPdf.build(tmp.newFile("sample.pdf"), 2);
    }

    private static File convert(String type) throws Exception {
        return convert(type, pdf, tmp.newFolder(type));
    }

    /** Converts with the "Word Document" profile switched to the given type; returns the output folder. */
    private static File convert(String type, File input, File out) throws Exception {
        PdfDocumentModel doc = new PdfDocumentModel(new ReadOnlyFile(input));
        doc.open(null);
        WorkTask preprocess = doc.createPreprocessTask(null, null, null, null, result -> { });
        while (preprocess.getState() != 1) {
            preprocess.execute();
        }
        ConversionParams params = DeskModel.getProfileParamsCopy("Word Document");
        params.setOutputType(ConversionParams.OutputType.fromString(type));
        PageSelection pages = params.getPageSelection().copy();
        pages.setMaxPage(doc.getPageCount());
        RenderJob job = new RenderJob(doc, out.getPath(), null, params.getDefaultExtension(), params, pages);
        ((PageOutputFiles) job.getRenderer()).setCompressed(RenderFactory.getInfo(params).accepts(params));
        PageConverter converter = DeskModel.createRenderTask(job, params, PageConverter.MODE_FULL);
        converter.loadProfile("Word Document", false, false);
        converter.getParams().setOutputType(params.getOutputType());
        ConversionJob conversion = new ConversionJob(converter, pages, null, null, null, false, null);
        for (Iterator it = conversion.pages(); it.hasNext();) {
            ((Runnable) it.next()).run();
        }
        conversion.setState(6, null);
        return out;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static Document parseXml(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // The outputs name public DTDs; they are not fetched.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try {
            return factory.newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
    }

    /** The words of both pages: a heading and a line in two fonts, and a table cell. */
    private static void assertWords(String text) {
        for (String word : new String[] { "Heading P1", "Body text P1", "Heading P2", "Apple" }) {
            assertTrue(text, text.contains(word));
        }
    }

    @Test
    public void docIsRtfWithTheWords() throws Exception {
        File doc = new File(convert("DOC"), "sample.doc");
        String rtf = read(doc);
        assertTrue(rtf.startsWith("{\\rtf1"));
        assertWords(rtf);
        // The linked line becomes a hyperlink field.
        assertTrue(rtf.contains("{HYPERLINK \"" + TestPdf.LINK + "\"}"));
        RTFEditorKit kit = new RTFEditorKit();
        javax.swing.text.Document text = kit.createDefaultDocument();
        kit.read(new FileInputStream(doc), text, 0);
        assertTrue(text.getText(0, text.getLength()).contains("Heading P2"));
    }

    @Test
    public void xlsHoldsTheTableCells() throws Exception {
        HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(new File(convert("XLS"), "sample.xls")));
        HSSFSheet sheet = book.getSheetAt(0);
        HSSFRow apple = null;
        for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++) {
            HSSFRow row = sheet.getRow(r);
            if (row != null && row.getCell(0) != null && "Apple".equals(row.getCell(0).toString())) {
                apple = row;
            }
        }
        assertTrue("no Apple row", apple != null);
        assertEquals(3.0, apple.getCell(1).getNumericCellValue(), 0);
        assertEquals(120.0, apple.getCell(2).getNumericCellValue(), 0);
        assertEquals("Qty", sheet.getRow(apple.getRowNum() - 1).getCell(1).toString());
        book.close();
    }

    @Test
    public void odtZipHoldsContentWithTheWords() throws Exception {
        ZipFile odt = new ZipFile(new File(convert("OASIS"), "sample.odt"));
        try {
            assertEquals("application/vnd.oasis.opendocument.text",
                    new String(odt.getInputStream(odt.getEntry("mimetype")).readAllBytes(), StandardCharsets.US_ASCII));
            Document content = parseXml(odt.getInputStream(odt.getEntry("content.xml")));
            assertWords(content.getDocumentElement().getTextContent());
        } finally {
            odt.close();
        }
    }

    @Test
    public void htmlHoldsTheWordsAndTheImage() throws Exception {
        File out = convert("HTML");
        String html = read(new File(out, "sample.html"));
        assertTrue(html.contains("HTML 4.01"));
        assertWords(html);
        assertTrue(new File(out, "sample_images").list().length > 0);
    }

    @Test
    public void xhtmlParsesAndHoldsTheWords() throws Exception {
        Document xhtml = parseXml(new FileInputStream(new File(convert("XHTML"), "sample.html")));
        assertEquals("http://www.w3.org/1999/xhtml", xhtml.getDocumentElement().getNamespaceURI());
        assertWords(xhtml.getDocumentElement().getTextContent());
    }

    @Test
    public void svgWritesOneParsableFilePerPage() throws Exception {
        File out = convert("SVG");
        for (int page = 1; page <= 2; page++) {
            Document svg = parseXml(new FileInputStream(new File(out, "sample_" + page + ".svg")));
            assertEquals("svg", svg.getDocumentElement().getTagName());
            // Text is drawn as glyph outlines.
            assertTrue(svg.getElementsByTagName("path").getLength() > 0);
        }
        assertEquals(1, parseXml(new FileInputStream(new File(out, "sample_1.svg"))).getElementsByTagName("image").getLength());
    }

    @Test
    public void docBookParsesAndHoldsTheWords() throws Exception {
        Document xml = parseXml(new FileInputStream(new File(convert("XML"), "sample.xml")));
        assertEquals("article", xml.getDocumentElement().getTagName());
        assertEquals(2, xml.getElementsByTagName("section").getLength());
        assertWords(xml.getDocumentElement().getTextContent());
    }

    @Test
    public void xlsOfAPdfWithoutTablesFailsSilentlyAndWritesNothing() throws Exception {
        // The shipped trial page is a plain one-page PDF without a table.
        File plain = tmp.newFile("plain.pdf");
        Files.copy(OutputTypesTest.class.getResourceAsStream("/trial.pdf"), plain.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File out = tmp.newFolder("plain");
        try {
            convert("XLS", plain, out);
            fail("no DDException");
        } catch (DDException e) {
            assertTrue(e.isSilent());
            assertEquals("No tables were found to extract.", e.getMessage());
        }
        assertEquals(0, out.list().length);
    }

    @Test
    public void csvHoldsTheTableRows() throws Exception {
        String csv = read(new File(convert("CSV"), "sample.csv"));
        assertTrue(csv, csv.contains("\"Name\",\"Qty\",\"Price\"\n\"Apple\",\"3\",\"120\"\n\"Pear\",\"5\",\"80\""));
    }

    @Test
    public void txtHoldsPagesAndWords() throws Exception {
        String txt = read(new File(convert("TXT"), "sample.txt"));
        assertTrue(txt, txt.startsWith("==Page 1=="));
        assertTrue(txt, txt.indexOf("==Page 2==") > txt.indexOf("Body text P1"));
        assertWords(txt);
    }

    @Test
    public void linkToANameOfTheNamesTreeBecomesAnInternalLink() throws Exception {
        File in = TestPdf.build(tmp.newFile("named.pdf"), 2);
        PDDocument doc = PDDocument.createFromLocator(new FileLocator(in));
        PDPage first = doc.getPageTree().getFirstPage();
        COSArray target = COSArray.create();
        target.add(first.getNextPage().cosGetDict());
        target.add(COSName.constant("Fit"));
        COSArray pairs = COSArray.create();
        pairs.add(COSString.create("P2"));
        pairs.add(target);
        COSDictionary tree = COSDictionary.create();
        tree.put(COSCatalog.DK_Names, pairs);
        COSDictionary names = COSDictionary.create();
        names.put(COSCatalog.DK_Dests, tree);
        doc.getCatalog().cosSetNames(names);
        PDLinkAnnotation link = (PDLinkAnnotation) first.getAnnotations().get(0);
        link.cosRemoveField(PDAnnotation.DK_A);
        link.cosSetField(PDLinkAnnotation.DK_Dest, COSString.create("P2"));
        doc.save();
        doc.close();
        String html = read(new File(convert("HTML", in, tmp.newFolder("named")), "named.html"));
        assertTrue(html, html.contains("href=\"#P2\""));
    }

    @Test
    public void squareAnnotationIsFilledWithItsInteriorColour() throws Exception {
        File in = TestPdf.build(tmp.newFile("square.pdf"), 1);
        PDDocument doc = PDDocument.createFromLocator(new FileLocator(in));
        PDSquareAnnotation square = (PDSquareAnnotation) PDSquareAnnotation.META.createNew();
        square.setRectangle(new CDSRectangle(300, 100, 500, 300));
        square.setColor(new float[] { 0, 0, 0 });
        square.setInnerColor(new float[] { 0, 0, 1 });
        doc.getPageTree().getFirstPage().addAnnotation(square);
        doc.save();
        doc.close();
        BufferedImage png = ImageIO.read(new File(convert("PNG", in, tmp.newFolder("square")), "square_1.png"));
        float scale = png.getWidth() / 612f;
        assertEquals(0xff0000ff, png.getRGB((int) (400 * scale), (int) ((792 - 200) * scale)));
    }
}
