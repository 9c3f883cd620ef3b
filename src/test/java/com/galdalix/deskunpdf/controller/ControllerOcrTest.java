package com.galdalix.deskunpdf.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdalix.deskunpdf.TestSupport;
import com.galdalix.deskunpdf.modelfacade.DeskModel;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.ocr.impl.ScannedPdf;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.options.GlobalOptions;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window's OCR of a PDF whose page is only an image of printed text: opening it asks the
 * OCR options dialog and adds the OCR'd document (tesseract engine); the OCR module turned off in
 * Preferences leaves the image page as it is. The window's parts are recording stand-ins.
 */
public class ControllerOcrTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final TestSupport ts = new TestSupport();

    @BeforeClass
    public static void init() throws Exception {
        TestSupport.init();
    }

    private Controller controller() {
        ts.answerWindowParts();
        ts.answers.put("isOCR", Boolean.TRUE); // the OCR options dialog: OCR, keep the images
        Controller c = new Controller(false);
        c.attach(ts.components());
        return c;
    }

    /**
     * Opens the scanned PDF and waits until the OCR'd document is added or, when no OCR starts, until
     * the preprocessing result (where OCR would start) has been handled for a second.
     */
    private PdfDocumentModel open(Controller c) throws Exception {
        File pdf = ScannedPdf.build(tmp.newFile("scan.pdf"), "Quick brown foxes", "jumped over lazy dogs");
        PdfDocumentModel doc = c.openFilesInternal(new File[] { pdf }, 0, false)[0];
        for (int i = 0, idle = 0; i < 400 && idle < 20 && !doc.isOcrRunning(); i++) {
            Thread.sleep(50);
            if (ts.called("submit " + OcrResultTask.class.getName())
                    && doc.getOcrProgress() == PdfDocumentModel.OCR_IDLE) idle++;
        }
        return doc;
    }

    @Test
    public void openingAskTheOcrQuestionAndConvertsTheWords() throws Exception {
        Controller c = controller();
        PdfDocumentModel doc = open(c);
        assertTrue(ts.calls.toString(), doc.isOcrRunning() && ts.called("invoke") && ts.called("isOCR"));
        ConversionParams params = c.getCurrentParams();
        ConversionParams.OutputType type = params.getOutputType();
        params.setOutputType(ConversionParams.TXT);
        try {
            c.startConversion(new PdfDocumentModel[] { doc }, tmp.getRoot().getPath(), null, true, null);
        } finally {
            params.setOutputType(type);
        }
        String text = new String(Files.readAllBytes(new File(tmp.getRoot(), "scan.txt").toPath()),
                StandardCharsets.ISO_8859_1);
        assertTrue(text, text.contains("brown foxes") && text.contains("lazy dogs"));
    }

    /** Preferences store the choice; the controller of the restarted program reads it. */
    private static void setOcrModuleDisabled(boolean disabled) {
        GlobalOptions options = new GlobalOptions(DeskModel.getGlobalOptions());
        options.setDisableOCRModuleIfPresent(disabled);
        DeskModel.setGlobalOptions(options);
    }

    @Test
    public void ocrModuleOffLeavesTheImagePage() throws Exception {
        setOcrModuleDisabled(true);
        try {
            PdfDocumentModel doc = open(controller());
            assertTrue(doc.isPreprocessed());
            assertFalse(ts.calls.toString(), ts.called("isOCR"));
            assertEquals(PdfDocumentModel.OCR_IDLE, doc.getOcrProgress());
        } finally {
            setOcrModuleDisabled(false);
        }
    }
}
