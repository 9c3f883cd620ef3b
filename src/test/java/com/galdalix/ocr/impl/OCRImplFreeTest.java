package com.galdalix.ocr.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdalix.common.app.Prompt;
import com.galdalix.common.app.PromptDisplayer;
import com.galdalix.common.app.PromptRegistry;
import com.galdalix.common.exception.DDException;
import com.galdalix.common.io.ReadOnlyFile;
import com.galdalix.common.util.AppSettings;
import com.galdalix.deskunpdf.modelfacade.ConversionJob;
import com.galdalix.deskunpdf.modelfacade.DeskModel;
import com.galdalix.deskunpdf.modelfacade.PageConverter;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.deskunpdf.modelfacade.RenderJob;
import com.galdalix.ocr.OcrAvailability;
import com.galdalix.ocr.OcrEngine;
import com.galdalix.progress.LabeledRunnable;
import com.galdalix.progress.WorkTask;
import com.galdalix.stingray.ddpdf.GaldalixMethodsHolder;
import com.galdalix.stingray.ddpdf.PageDataStore;
import com.galdalix.stingray.ddpdf.PageRenderService;
import com.galdalix.stingray.ddpdf.PageSequence;
import com.galdalix.stingray.ddpdf.TestPdf;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.PageOutputFiles;
import com.galdalix.stingray.docrender.RenderFactory;
import com.galdalix.stingray.options.PageSelection;

import de.intarsys.pdf.cds.CDSRectangle;
import de.intarsys.pdf.content.CSContent;
import de.intarsys.pdf.content.CSOperation;
import de.intarsys.pdf.cos.COSName;
import de.intarsys.pdf.cos.COSNumber;
import de.intarsys.pdf.cos.COSString;
import de.intarsys.pdf.font.PDFontType1;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDForm;
import de.intarsys.pdf.pd.PDImage;
import de.intarsys.pdf.pd.PDPage;
import de.intarsys.pdf.pd.PDResources;
import de.intarsys.tools.locator.FileLocator;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javolution.context.LocalContext;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * OCR with the tesseract engine the program falls back to (OcrAvailability, app.stingray.ocrimpl =
 * OCRImplFree) on a PDF whose page is only an image of printed text (ScannedPdf).
 */
public class OCRImplFreeTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void settings() throws Exception {
    Properties props = new Properties();
    props.load(OCRImplFreeTest.class.getResourceAsStream("/app.properties.plaintext"));
    try {
      AppSettings.getInstance().registerProperties("/app.properties", props);
    } catch (DDException alreadyRegisteredByAnotherTestInThisJvm) {
    }
  }

  private final List<String> asked = new ArrayList<String>();

  private final PromptDisplayer progress = (c, m) -> { };

  /** Answers the code's "OCR the image pages? discard the images?" question. */
  private PromptRegistry answer(boolean ocr, boolean discardImages) {
    return answer(new PromptRegistry(), "OCRImagePages", new boolean[] { ocr, discardImages });
  }

  private PromptRegistry answer(PromptRegistry prompts, final String alias, final Object answer) {
    prompts.register(new Prompt() {
      public String getAlias() {
        return alias;
      }

      public Object query(boolean alwaysShow, Object[] args) {
        asked.add(alias);
        return answer;
      }
    });
    return prompts;
  }

  /** Opens the PDF and runs the document's preprocess and OCR tasks the way the controller does. */
  private PdfDocumentModel openWithOcr(File pdf, PromptRegistry prompts) {
    PdfDocumentModel dm = new PdfDocumentModel(new ReadOnlyFile(pdf));
    dm.open(null);
    run(dm.createPreprocessTask("Plain Text", prompts, progress, null, r -> { }));
    run(dm.createOcrTask("Plain Text", prompts, progress, null, r -> { }));
    return dm;
  }

  private static void run(WorkTask task) {
    for (int i = 0; task.getState() != WorkTask.STATE_FINISHED; i++) {
      assertTrue(i < 100);
      task.execute();
    }
  }

  /** Converts the document to text the way the controller does at the given licence level. */
  private String convertToText(PdfDocumentModel dm, int level) throws Exception {
    File out = tmp.newFolder();
    ConversionParams params = DeskModel.getProfileParamsCopy("Plain Text");
    PageSelection sel = new PageSelection();
    sel.setMaxPage(dm.getPageCount());
    RenderJob job = new RenderJob(dm, out.getPath(), "out", params.getDefaultExtension(), params, sel);
    ((PageOutputFiles) job.getRenderer()).setCompressed(RenderFactory.getInfo(params).accepts(params));
    PageConverter converter = DeskModel.createRenderTask(job, params, level);
    converter.loadProfile("Plain Text", false, false);
    ConversionJob conversion = new ConversionJob(converter, sel, null, null, null, level != 1, null);
    for (Iterator it = conversion.pages(); it.hasNext();) {
      ((LabeledRunnable) it.next()).run();
    }
    conversion.setState(6, null);
    return new String(Files.readAllBytes(out.listFiles()[0].toPath()), StandardCharsets.ISO_8859_1);
  }

  @Test
  public void ocrOfScannedPdfConvertsToText() throws Exception {
    File pdf = ScannedPdf.build(tmp.newFile("scan.pdf"), "Quick brown foxes", "jumped over lazy dogs");
    PdfDocumentModel dm = openWithOcr(pdf, answer(true, false));
    assertEquals("[OCRImagePages]", asked.toString());
    assertTrue(dm.isOcrRunning());
    String txt = convertToText(dm, 1);
    assertTrue(txt, txt.contains("brown foxes") && txt.contains("lazy dogs") && !txt.contains("Trial"));
  }

  /**
   * Without an OCR engine an image page asks to buy the OCR module and stays as it is; a document
   * that used OCR converted at licence level 3 (OCR not purchased) gets the OCR trial page.
   */
  @Test
  public void ocrNotLicensedKeepsTheTrialPaths() throws Exception {
    File pdf = ScannedPdf.build(tmp.newFile("scan.pdf"), "Quick brown foxes", "jumped over lazy dogs");
    Field ready = OcrAvailability.class.getDeclaredField("ready");
    ready.setAccessible(true);
    ready.set(OcrAvailability.INSTANCE, false);
    PdfDocumentModel dm;
    try {
      dm = openWithOcr(pdf, answer(answer(true, false), "OCRBuyAddOn", Boolean.FALSE));
    } finally {
      ready.set(OcrAvailability.INSTANCE, true);
    }
    assertEquals("[OCRBuyAddOn]", asked.toString());
    assertTrue(!dm.isOcrRunning());

    dm = openWithOcr(pdf, answer(true, false));
    String txt = convertToText(dm, PageConverter.MODE_OCR_TRIAL);
    assertTrue(txt, txt.indexOf("OCR Trial Version") > txt.indexOf("lazy dogs") && txt.contains("brown foxes"));
  }

  /** A page counts as image-only unless it shows text (Tj or TJ) or draws a form XObject. */
  @Test
  public void onlyPagesWithoutTextAreImagePages() throws Exception {
    String[] contents = { "BT /F1 12 Tf 72 700 Td (Hello) Tj ET", "q 100 0 0 100 72 600 cm /Im1 Do Q",
        "BT /F1 12 Tf 72 700 Td [(Hel) 20 (lo)] TJ ET", "q /Fm1 Do Q", "0 0 m 100 100 l S" };
    PDDocument doc = PDDocument.createNew();
    PDForm form = (PDForm) PDForm.META.createNew();
    form.setBoundingBox(new CDSRectangle(0, 0, 100, 100));
    form.setContentStream(CSContent.createFromBytes("0 0 m 10 10 l S".getBytes("ISO-8859-1")));
    PDImage image = (PDImage) PDImage.META.createNew();
    image.setWidth(1);
    image.setHeight(1);
    image.setBitsPerComponent(8);
    image.cosSetColorSpace(COSName.constant("DeviceGray"));
    image.setBytes(new byte[1]);
    for (String content : contents) {
      PDResources res = TestPdf.addPage(doc, content).getResources();
      res.addFontResource(COSName.create("F1"), PDFontType1.createNew(PDFontType1.FONT_Helvetica));
      res.addXObjectResource(COSName.create("Im1"), image);
      res.addXObjectResource(COSName.create("Fm1"), form);
    }
    File pdf = tmp.newFile("mixed.pdf");
    doc.save(new FileLocator(pdf));
    openWithOcr(pdf, answer(false, false));
    assertEquals(2, asked.size());
  }

  /**
   * Each hOCR line becomes Helvetica text at the line's left edge with its baseline on the line's
   * bottom edge (y flipped), 90% of the line's height, on a page the size of the image tesseract
   * read (the page rendered at scale 2).
   */
  @Test
  public void hocrLinesArePlacedWhereTheTextWas() throws Exception {
    File pdf = ScannedPdf.build(tmp.newFile("scan.pdf"), "Quick brown foxes", "jumped over lazy dogs");
    PdfDocumentModel dm = new PdfDocumentModel(new ReadOnlyFile(pdf));
    dm.open(null);
    PageSequence seq = new PageSequence(dm.getDocument().getPageTree().getFirstPage(), dm);
    PageDataStore pind = new PageDataStore();
    LocalContext.enter();
    try {
      dm.bindToCurrentThread();
      ConversionParams params = DeskModel.getProfileParamsCopy("Plain Text");
      params.setOCRMode(ConversionParams.OCR_KEEP_IMAGE);
      PageRenderService.conversionContext.set(params);
      GaldalixMethodsHolder.getInstance().ocr(dm.getDocument(), 1, seq, new PromptRegistry(), progress, null,
          pind, tmp.newFolder().getPath());
      assertTrue(((OcrEngine) pind.get("app.stingray.ocrimpl")).commit());
    } finally {
      LocalContext.exit();
    }
    PDPage ocred = seq.getPages()[1];
    assertEquals(1224, ocred.getMediaBox().getWidth(), 0);
    assertEquals(1584, ocred.getMediaBox().getHeight(), 0);
    // ScannedPdf draws at 150 dpi: x 150, baselines 250 and 370 from the top; the page renders at 144 dpi
    List<float[]> lines = new ArrayList<float[]>();
    StringBuilder text = new StringBuilder();
    float size = 0;
    CSContent content = ocred.getContentStream();
    for (int i = 0; i < content.size(); i++) {
      CSOperation op = content.getOperation(i);
      String name = new String(op.getOperatorToken());
      if (name.equals("Tf")) size = ((COSNumber) op.getOperand(1)).floatValue();
      if (name.equals("Tm")) lines.add(new float[] { ((COSNumber) op.getOperand(4)).floatValue(),
          ((COSNumber) op.getOperand(5)).floatValue(), size });
      if (name.equals("Tj")) text.append(((COSString) op.getOperand(0)).stringValue()).append('|');
    }
    assertTrue(text.toString(), text.toString().matches(".*brown foxes.*\\|.*lazy dogs.*\\|"));
    for (int i = 0; i < 2; i++) {
      float[] line = lines.get(i);
      assertEquals(150 * 0.96f, line[0], 10);
      assertEquals(1584 - (250 + 120 * i) * 0.96f, line[1], 20);
      assertTrue(line[2] > 30 && line[2] < 60);
    }
  }
}
