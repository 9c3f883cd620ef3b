package com.galdalix.ocr.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdalix.common.app.PromptDisplayer;
import com.galdalix.common.app.PromptRegistry;
import com.galdalix.common.app.Prompt;
import com.galdalix.common.io.ReadOnlyFile;
import com.galdalix.common.util.AppSettings;
import com.galdalix.deskunpdf.modelfacade.ConversionJob;
import com.galdalix.deskunpdf.modelfacade.DeskModel;
import com.galdalix.deskunpdf.modelfacade.PageConverter;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.deskunpdf.modelfacade.RenderJob;
import com.galdalix.progress.LabeledRunnable;
import com.galdalix.progress.WorkTask;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.PageOutputFiles;
import com.galdalix.stingray.docrender.RenderFactory;
import com.galdalix.stingray.options.PageSelection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * OCR of a PDF whose page is only an image of printed text, the way the main window runs it: the
 * document's preprocess and OCR tasks (OcrAvailability picks the tesseract engine, OCRImplFree makes
 * the text PDF), then a text conversion of the document.
 */
public class OcrJobTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void settings() throws Exception {
    Properties props = new Properties();
    props.load(OcrJobTest.class.getResourceAsStream("/app.properties.plaintext"));
    AppSettings.getInstance().registerProperties("/app.properties", props);
  }

  private final List<String> asked = new ArrayList<String>();

  private PromptRegistry prompts(final String alias, final Object answer) {
    PromptRegistry prompts = new PromptRegistry();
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

  private static void run(WorkTask task) {
    for (int i = 0; task.getState() != WorkTask.STATE_FINISHED; i++) {
      assertTrue(i < 100);
      task.execute();
    }
  }

  @Test
  public void ocrAddsTextThatConvertsToTxt() throws Exception {
    File pdf = ScannedPdf.build(tmp.newFile("scan.pdf"), "Quick brown foxes", "jumped over lazy dogs");
    PdfDocumentModel dm = new PdfDocumentModel(new ReadOnlyFile(pdf));
    dm.open(null);
    PromptRegistry prompts = prompts("OCRImagePages", new boolean[] { true, false });
    PromptDisplayer progress = (c, m) -> { };
    run(dm.createPreprocessTask("Plain Text", prompts, progress, null, r -> { }));
    run(dm.createOcrTask("Plain Text", prompts, progress, null, r -> { }));
    assertEquals("[OCRImagePages]", asked.toString());
    assertTrue(dm.isOcrRunning());

    File out = tmp.newFolder();
    ConversionParams params = DeskModel.getProfileParamsCopy("Plain Text");
    PageSelection sel = new PageSelection();
    sel.setMaxPage(dm.getPageCount());
    RenderJob job = new RenderJob(dm, out.getPath(), "out", params.getDefaultExtension(), params, sel);
    ((PageOutputFiles) job.getRenderer()).setCompressed(RenderFactory.getInfo(params).accepts(params));
    PageConverter converter = DeskModel.createRenderTask(job, params, 1);
    converter.loadProfile("Plain Text", false, false);
    ConversionJob conversion = new ConversionJob(converter, sel, null, null, null, false, null);
    for (Iterator it = conversion.pages(); it.hasNext();) {
      ((LabeledRunnable) it.next()).run();
    }
    conversion.setState(6, null);
    String txt = new String(Files.readAllBytes(out.listFiles()[0].toPath()), StandardCharsets.ISO_8859_1);
    System.out.println(txt);
    assertTrue(txt, txt.contains("brown") && txt.contains("lazy"));
  }
}
