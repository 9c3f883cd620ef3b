package com.galdalix.deskunpdf.modelfacade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdalix.common.app.ObjectCallback;
import com.galdalix.common.exception.DDException;
import com.galdalix.common.io.ReadOnlyFile;
import com.galdalix.common.util.AppSettings;
import com.galdalix.progress.LabeledRunnable;
import com.galdalix.progress.WorkTask;
import com.galdalix.stingray.ddpdf.TestPdf;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.PageOutputFiles;
import com.galdalix.stingray.docrender.RenderFactory;
import com.galdalix.stingray.options.PageSelection;

import de.intarsys.pdf.cos.COSName;
import de.intarsys.pdf.font.PDFontType1;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.tools.locator.FileLocator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Converts PDFs built with jPod the way the controller's synchronous conversion does: page
 * selection capped at three pages below level 1, RenderJob, DeskModel.createRenderTask, the profile
 * loaded into the converter, then every command of the ConversionJob and state 6.
 */
public class ConversionPathTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void settings() throws Exception {
    Properties props = new Properties();
    props.load(ConversionPathTest.class.getResourceAsStream("/app.properties.plaintext"));
    try {
      AppSettings.getInstance().registerProperties("/app.properties", props);
    } catch (DDException alreadyRegistered) {
      // another test class of this JVM registered the same settings
    }
  }

  /** Converts with a shipped profile at a licence level (1 full, 2 trial); returns the output files. */
  private File[] convert(int pages, String profile, int level, PageSelection sel) throws Exception {
    return convert(pages, profile, level, sel, null);
  }

  /** As above, with the profile's output type replaced by type (when not null), as the options pane does. */
  private File[] convert(int pages, String profile, int level, PageSelection sel, ConversionParams.OutputType type)
      throws Exception {
    return convert(TestPdf.build(new File(tmp.newFolder(), "in.pdf"), pages), profile, level, sel, type);
  }

  /** As above, for a given PDF. */
  private File[] convert(File pdf, String profile, int level, PageSelection sel, ConversionParams.OutputType type)
      throws Exception {
    File out = tmp.newFolder();
    PdfDocumentModel dm = new PdfDocumentModel(new ReadOnlyFile(pdf));
    dm.open(null);
    // preprocessing, as the controller queues it after opening: link annotations become anchors
    WorkTask preprocess = dm.createPreprocessTask(profile, null, null, null, new ObjectCallback() {
      public void onResult(Object result) {
      }
    });
    while (preprocess.getState() != 1) {
      preprocess.execute();
    }
    ConversionParams params = DeskModel.getProfileParamsCopy(profile);
    if (type != null) {
      params.setOutputType(type);
    }
    sel = sel.copy();
    sel.setMaxPage(dm.getPageCount());
    if (level != 1) {
      sel.setMaxPageCount(3);
    }
    RenderJob job = new RenderJob(dm, out.getPath(), null, params.getDefaultExtension(), params, sel);
    ((PageOutputFiles) job.getRenderer()).setCompressed(RenderFactory.getInfo(params).accepts(params));
    PageConverter converter = DeskModel.createRenderTask(job, params, level);
    converter.loadProfile(profile, false, false);
    if (type != null) {
      converter.getParams().setOutputType(type);
    }
    ConversionJob conversion = new ConversionJob(converter, sel, null, null, null, level != 1, null);
    for (Iterator it = conversion.pages(); it.hasNext();) {
      ((LabeledRunnable) it.next()).run();
    }
    conversion.setState(6, null);
    File[] files = out.listFiles();
    Arrays.sort(files);
    return files;
  }

  private static String text(File[] files) throws Exception {
    assertTrue(files[0].isFile() && files.length <= 2); // HTML also makes a folder for its images
    return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.ISO_8859_1);
  }

  @Test
  public void textKeepsPageAndReadingOrder() throws Exception {
    String txt = text(convert(2, "Plain Text", 1, new PageSelection()));
    int h1 = txt.indexOf("Heading P1");
    int b1 = txt.indexOf("Body text P1");
    int h2 = txt.indexOf("Heading P2");
    assertTrue(txt, h1 >= 0 && b1 > h1 && h2 > b1);
    assertTrue(txt, txt.indexOf("Name") < txt.indexOf("Apple") && txt.indexOf("Apple") < txt.indexOf("Pear"));
    assertTrue(txt, !txt.contains("Trial Version"));
  }

  @Test
  public void trialConvertsThreePagesAndAppendsTrialPage() throws Exception {
    String txt = text(convert(5, "Plain Text", 2, new PageSelection()));
    assertTrue(txt, txt.contains("Heading P3") && !txt.contains("Heading P4"));
    assertTrue(txt, txt.indexOf("Trial Version") > txt.indexOf("Heading P3"));
  }

  @Test
  public void pageSelectionPicksPages() throws Exception {
    String txt = text(convert(3, "Plain Text", 1, new PageSelection("2")));
    assertTrue(txt, txt.contains("Heading P2") && !txt.contains("P1") && !txt.contains("P3"));
  }

  @Test
  public void linksAndUnderlinesReachHtml() throws Exception {
    String html = text(convert(1, "HTML Web Page", 1, new PageSelection()));
    assertTrue(html, html.contains("href=\"" + TestPdf.LINK + "\"") && html.contains(">Body text P1</a>"));
    Matcher heading = Pattern.compile("class=\"([^\"]+)\">Heading P1<").matcher(html);
    assertTrue(html, heading.find() && Pattern.compile("\\." + heading.group(1) + "\\{[^}]*text-decoration:underline")
        .matcher(html).find());
    assertTrue(html, html.contains("<span>Name</span>")); // table rules below text are no underline
  }

  @Test
  public void tableRulesLieWhereTheirTextLies() throws Exception {
    // the top rule is at y 600 of the 792 pt page: 192 pt from the top (the text's points; RTF has 20 twips a
    // point); the rules become images, but for the last one, drawn directly as a bordered div
    String html = text(convert(1, "HTML Web Page", 1, new PageSelection()));
    assertTrue(html, near(html, "<img [^>]*top:(\\d+)pt", 1) && near(html, "<div class=\"img [^>]*top:(\\d+)pt", 1));
    String rtf = text(convert(1, "Word Document with Page Layout", 1, new PageSelection()));
    assertTrue(rtf, near(rtf, "\\\\shptop(\\d+)", 20));
  }

  /** Whether a number the pattern finds, divided by scale, lies within 1 of 192. */
  private static boolean near(String s, String pattern, int scale) {
    for (Matcher m = Pattern.compile(pattern).matcher(s); m.find();) {
      if (Math.abs(Integer.parseInt(m.group(1)) / scale - 192) <= 1) return true;
    }
    return false;
  }

  @Test
  public void tableDetectionKeepsRowsAndColumns() throws Exception {
    String csv = text(convert(1, "CSV Tables", 1, new PageSelection()));
    assertTrue(csv, csv.contains("\"Name\",\"Qty\",\"Price\"") && csv.contains("\"Apple\",\"3\",\"120\""));
  }

  @Test
  public void unformattedOdtOpensNoTextBoxes() throws Exception {
    java.util.zip.ZipFile odt = new java.util.zip.ZipFile(convert(2, "Plain Text", 1, new PageSelection(), ConversionParams.OASIS)[0]);
    String content = new String(odt.getInputStream(odt.getEntry("content.xml")).readAllBytes(), StandardCharsets.UTF_8);
    odt.close();
    assertTrue(content, content.contains("Heading P2") && !content.contains("draw:text-box"));
  }

  @Test
  public void xlsTakesATableOfMoreCellsThanTheWorkbookHasStyles() throws Exception {
    // one page with a 90 x 45 grid of digits: 4050 cells
    File pdf = new File(tmp.newFolder(), "grid.pdf");
    PDDocument doc = PDDocument.createNew();
    StringBuilder cs = new StringBuilder();
    for (int r = 0; r < 90; r++)
      for (int c = 0; c < 45; c++) cs.append("BT /F1 5 Tf " + (20 + 13 * c) + " " + (770 - 8 * r) + " Td (" + (r + c) % 10 + ") Tj ET\n");
    TestPdf.addPage(doc, cs.toString()).getResources()
        .addFontResource(COSName.create("F1"), PDFontType1.createNew(PDFontType1.FONT_Helvetica));
    doc.save(new FileLocator(pdf));
    doc.close();
    HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(convert(pdf, "Excel Spreadsheet", 1, new PageSelection(), null)[0]));
    int cells = 0;
    for (Row row : book.getSheetAt(0)) cells += row.getPhysicalNumberOfCells();
    book.close();
    assertEquals(90 * 45, cells);
  }

  @Test
  public void trialImagesGetThreePagesAndTheTrialPage() throws Exception {
    File[] files = convert(5, "PNG Images", 2, new PageSelection());
    assertEquals(4, files.length);
    BufferedImage page = ImageIO.read(files[0]);
    // 300 dpi: a 612 pt wide page is 2550 px; the red image lies at 72..152 x 352..392 pt from the top.
    float dpi = 300 / 72f;
    assertEquals(2550, page.getWidth());
    assertEquals(0xffff0000, page.getRGB((int) (112 * dpi), (int) (372 * dpi)));
    assertTrue(ImageIO.read(files[3]).getWidth() > 0);
  }

  @Test
  public void monoAndDitheredTiffAreOneMultipageFileOfOneBitPages() throws Exception {
    for (ConversionParams.OutputType type : new ConversionParams.OutputType[] { ConversionParams.oTIF_MONO,
        ConversionParams.oTIF_DITHERED }) {
      File[] files = convert(2, "PNG Images", 1, new PageSelection(), type);
      assertEquals(type.toString(), 1, files.length);
      javax.imageio.stream.ImageInputStream in = ImageIO.createImageInputStream(files[0]);
      javax.imageio.ImageReader reader = ImageIO.getImageReaders(in).next();
      reader.setInput(in);
      assertEquals(2, reader.getNumImages(true));
      assertEquals(1, reader.read(1).getColorModel().getPixelSize());
      in.close();
    }
  }
}
