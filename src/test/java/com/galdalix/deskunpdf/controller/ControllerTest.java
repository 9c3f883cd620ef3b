package com.galdalix.deskunpdf.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galdalix.activation.ActivationManager;
import com.galdalix.common.Credentials2;
import com.galdalix.common.app.PromptDisplayer;
import com.galdalix.common.app.PromptFactory;
import com.galdalix.common.app.PromptableActionDecision;
import com.galdalix.common.io.ReadOnlyFile;
import com.galdalix.common.os.OSAppPreferences;
import com.galdalix.controller.IActions;
import com.galdalix.controller.Invocable;
import com.galdalix.controller.StartupInvocable;
import com.galdalix.controller.Ui;
import com.galdalix.deskunpdf.TestSupport;
import com.galdalix.deskunpdf.modelfacade.DeskModel;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.deskunpdf.modelfacade.RenderJob;
import com.galdalix.progress.PageSequence;
import com.galdalix.progress.ProgressIndicator;
import com.galdalix.progress.TaskBinding;
import com.galdalix.server.ErrorReportServer;
import com.galdalix.progress.TaskListener;
import com.galdalix.stingray.ddpdf.TestPdf;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.options.GlobalOptions;
import com.galdalix.stingray.options.PageSelection;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The controller's rules: what each action key runs, the one-file limit of the Standard edition,
 * the trial limits and the output naming and overwrite policy. The window's parts are recording
 * stand-ins (TestSupport); documents are PDFs built with jPod.
 */
public class ControllerTest {

    private TestSupport ts, primary, secondary;
    private Controller c;
    private File dir;

    @BeforeClass
    public static void init() throws Exception {
        TestSupport.init();
    }

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("e1-ctl").toFile();
        ts = new TestSupport();
        primary = new TestSupport();
        secondary = new TestSupport();
        ts.answerWindowParts();
        ts.answers.put("chooseFiles", new File[0]);
        c = new Controller(false);
        c.attach(new ControllerComponents(ts.fake(IActions.class), ts.fake(Ui.class),
                ts.fake(DocumentListener2.class), ts.fake(DocumentView.class), ts.fake(GlobalOptionsModifier.class),
                ts.fake(DialogHandler.class), ts.fake(MainWindowView.class), ts.fake(SettingsStore.class),
                ts.fake(Refreshable.class), ts.fake(PromptDisplayer.class), ts.fake(ConversionPanel.class),
                ts.fake(ConversionStatusListener.class), primary.fake(Invocable.class),
                secondary.fake(Invocable.class), ts.fake(Invocable.class), ts.fake(StartupInvocable.class),
                ts.fake(IOCROptionsDialog.class), ts.fake(PromptFactory.class), ts.fake(TaskListener.class),
                ts.fake(ShutdownHook.class)));
    }

    /** Ends the documents' background loading, so it cannot save settings while the next test starts. */
    @After
    public void tearDown() {
        c.getWorkPool().shutdown();
    }

    private void run(String key) {
        ts.calls.clear();
        c.getAction(key).run();
    }

    private File pdf(String name, int pages) throws Exception {
        return TestPdf.build(new File(dir, name), pages);
    }

    @Test
    public void actionKeysRunTheirMenuCommands() throws Exception {
        Assume.assumeTrue(c.isProfessional());
        String[][] table = {
            { "open", "chooseFiles" }, { "convertAndSaveCurrent", "chooseFile [" },
            { "convertAndSaveAll", "chooseSaveFile Enter destination folder" }, { "preferences", "apply" },
            { "refresh", "invalidate false" }, { "marginTool", "setSelectedTool 1" },
            { "tableTool", "setSelectedTool 2" }, { "scan2PDF", "refresh" }, { "scanocr", "refresh" },
            { "viewFilesPane", "showView 1" }, { "selectAll", "select" }, { "profileSave", "clearStatus" },
            { "profileNew", "getSettingsEntry" }, { "profileRename", "getSettingValue" },
            { "profileDelete", "showMessageDialog 4 " },
            { "gettingStarted", "invoke com.galdalix.deskunpdf.controller.StartupPageListener" },
            { "convertSelected", "clearStatus" }, { "convertSelectedSmall", "clearStatus" },
            { "convertAll", "clearStatus" }, { "userGuideHTML", "openExternal" },
            { "onlineSupport", "openUrl http://www.vendor.example/support" },
            { "purchase", "openUrl http://www.vendor.example/purchase?DDTYPE=" },
            { "upgrade", "openUrl http://www.vendor.example/purchase?DDTYPE=" },
            { "cupdates", "openUrl http://www.vendor.example/updates?DDMAJ=" },
            { "issue", "openUrl http://www.vendor.example/issue?DDMAJ=" },
            { "buyocr", "openUrl http://www.vendor.example/buyocr?DDMAJ=" },
            { "getocr", "openUrl http://www.vendor.example/getocr?DDMAJ=" } };
        for (String[] row : table) {
            run(row[0]);
            assertTrue(row[0] + " -> " + ts.calls, ts.called(row[1]));
        }
        run("userGuidePDF");
        assertTrue(ts.calls.toString(), ts.called("openUrl") && ts.calls.toString().contains("UserGuide.pdf"));

        run("about");
        assertTrue(primary.called("invoke") && !secondary.called("invoke"));
        run("activate");
        assertTrue(secondary.called("invoke"));

        boolean preview = c.isPreviewEnabled();
        run("previewEnabled");
        assertEquals(!preview, c.isPreviewEnabled());
        run("centimeters");
        assertSame(GlobalOptions.CENTIMETERS, c.getPageDisplayUnit());
        run("inches");
        assertSame(GlobalOptions.INCHES, c.getPageDisplayUnit());

        // The converted-files list: open the output, open its folder, messages, remove.
        PdfDocumentModel doc = new PdfDocumentModel(new ReadOnlyFile(pdf("report.pdf", 1)));
        RenderJob job = new RenderJob(doc, dir.getPath(), null, "txt", c.getCurrentParams(), new PageSelection());
        File out = new File(dir, "report.txt");
        Files.write(out.toPath(), "x".getBytes(StandardCharsets.US_ASCII));
        ts.answers.put("getSelectedItems", new Credentials2[] { job });
        run("launch");
        assertTrue(ts.calls.toString(), ts.called("openUrl " + out.getAbsolutePath()));
        run("launchDirectory");
        assertTrue(ts.calls.toString(), ts.called("openUrl " + dir.getAbsolutePath()));
        run("showConversionMessages");
        assertTrue(ts.called("showTooltipText"));
        run("remove");
        assertTrue(ts.called("remove"));
        ts.answers.put("getSelectedItems", new Credentials2[0]);

        run("exit");
        for (int i = 0; i < 400 && !ts.called("exitLater 0"); i++) Thread.sleep(50);
        assertTrue(ts.calls.toString(), ts.called("exitLater 0"));
    }

    /** A queued job that waits at its second page until released. */
    private PageSequence held(final CountDownLatch reached, final CountDownLatch release) {
        return new PageSequence("held", 3) {
            @Override
            protected boolean isLastPage(int index) {
                if (index == 1) {
                    reached.countDown();
                    try {
                        release.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return false;
            }
        };
    }

    private static void waitFor(PageSequence job, int state) throws InterruptedException {
        for (int i = 0; i < 800 && job.getState() != state; i++) Thread.sleep(25);
        assertEquals(state, job.getState());
    }

    @Test
    public void pauseResumeAndStopTheConversionQueue() throws Exception {
        CountDownLatch reached = new CountDownLatch(1), release = new CountDownLatch(1);
        PageSequence job = held(reached, release);
        c.workQueue.add(new TaskBinding(job, ts.fake(ProgressIndicator.class)));
        assertTrue(reached.await(10, TimeUnit.SECONDS));
        run("pause");
        release.countDown();
        waitFor(job, 3); // paused
        run("resume");
        waitFor(job, 6); // done

        reached = new CountDownLatch(1);
        release = new CountDownLatch(1);
        job = held(reached, release);
        c.workQueue.add(new TaskBinding(job, ts.fake(ProgressIndicator.class)));
        assertTrue(reached.await(10, TimeUnit.SECONDS));
        run("stop");
        release.countDown();
        waitFor(job, 5); // stopped
    }

    @Test
    public void standardEditionKeepsOneOpenFile() throws Exception {
        File a = pdf("a.pdf", 1), b = pdf("b.pdf", 1);
        c.setStandardOverride(true);
        PdfDocumentModel[] r = c.openFilesInternal(new File[] { a, b }, 0, false);
        assertEquals(1, r.length);
        assertEquals(a.getAbsoluteFile(), r[0].getFile());
        assertTrue(ts.calls.toString(), ts.calls.toString().contains("only allows one open file"));
        r = c.openFilesInternal(new File[] { b }, 0, false);
        assertEquals(1, c.getOpenDocuments().length);
        assertSame(r[0], c.getOpenDocuments()[0]);
        run("close");
        assertEquals(0, c.getOpenDocuments().length);

        c.setStandardOverride(false);
        Assume.assumeTrue(c.isProfessional());
        ts.calls.clear();
        assertEquals(2, c.openFilesInternal(new File[] { a, b }, 0, false).length);
        assertFalse(ts.calls.toString().contains("only allows one open file"));
        assertEquals(2, c.getOpenDocuments().length);
        run("closeSelected");
        assertEquals(1, c.getOpenDocuments().length);
        run("closeAll");
        assertEquals(0, c.getOpenDocuments().length);
    }

    @Test
    public void exitDeclinedDuringAConversionCanBeAskedAgain() throws Exception {
        PdfDocumentModel doc = c.openFilesInternal(new File[] { pdf("a.pdf", 1) }, 0, false)[0];
        ts.answers.put("getAllItems", new Credentials2[] { doc }); // it is being converted
        ts.answers.put("askYesNoAlways", 2); // and the user declines closing it
        c.exitApplication(null);
        assertFalse(c.isShuttingDown());
        ts.calls.clear();
        c.exitApplication(null);
        assertTrue(ts.calls.toString(), ts.called("askYesNo"));
    }

    @Test
    public void firstStartAsksForTheLicenceAndEndsWhenItIsDeclined() throws Exception {
        OSAppPreferences.set("FirstRun", "false");
        try {
            ts.calls.clear();
            ts.answers.put("invoke", Invocable.RESULT_CANCEL);
            new Controller(false).attach(ts.components());
            assertTrue(ts.calls.toString(), ts.called("exitLater 5"));
            assertEquals("false", OSAppPreferences.get("FirstRun"));

            ts.calls.clear();
            ts.answers.put("invoke", Invocable.RESULT_SUCCESS);
            new Controller(false).attach(ts.components());
            assertFalse(ts.calls.toString(), ts.called("exitLater"));
            assertEquals("true", OSAppPreferences.get("FirstRun"));
        } finally {
            ts.answers.remove("invoke");
            OSAppPreferences.set("FirstRun", "true");
        }
    }

    @Test
    public void errorReportsGoToTheConfiguredServer() throws Exception {
        ErrorReportServer server;
        try {
            server = new ErrorReportServer(ErrorReportServer.DEFAULT_PORT); // app.errorreport.url
        } catch (IOException busy) {
            Assume.assumeNoException(busy);
            return;
        }
        server.start();
        try {
            assertTrue(c.sendReport("Boom at page 2"));
            assertEquals("Boom at page 2", server.getReceived().get(0).get("msg"));
            assertFalse(c.sendReport(" ")); // the server's "*error*" reply means rejected
        } finally {
            server.stop();
        }
    }

    @Test
    public void trialAllowsThreeConversionsPerFile() throws Exception {
        Assume.assumeFalse(ActivationManager.isActivated());
        // The trial counts conversions by file length: the page counts used here (7, 9, 6) are
        // unlikely to be converted by other tests in the same JVM.
        PdfDocumentModel doc = new PdfDocumentModel(new ReadOnlyFile(pdf("limit.pdf", 7)));
        for (int i = 1; i <= 4; i++) {
            ts.calls.clear();
            c.startConversion(new PdfDocumentModel[] { doc }, dir.getPath(), null, true, null);
            boolean refused = ts.calls.toString().contains("Trial limit reached for this document");
            assertEquals("conversion " + i + ": " + ts.calls, i == 4, refused);
        }
    }

    @Test
    public void trialConvertsThreePagesAndTheTrialPage() throws Exception {
        Assume.assumeFalse(ActivationManager.isActivated());
        PdfDocumentModel doc = new PdfDocumentModel(new ReadOnlyFile(pdf("nine.pdf", 9)));
        doc.open(null);
        ConversionParams params = c.getCurrentParams();
        ConversionParams.OutputType type = params.getOutputType();
        params.setOutputType(ConversionParams.TXT);
        try {
            c.startConversion(new PdfDocumentModel[] { doc }, dir.getPath(), null, true, null);
        } finally {
            params.setOutputType(type);
        }
        String text = new String(Files.readAllBytes(new File(dir, "nine.txt").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.contains("Heading P3"));
        assertFalse(text, text.contains("Heading P4"));
        assertEquals(text, 4, text.split("==Page ", -1).length - 1); // three pages and the trial page
    }

    @Test
    public void existingOutputIsKeptUnlessOverwriteIsAccepted() throws Exception {
        PdfDocumentModel doc = new PdfDocumentModel(new ReadOnlyFile(pdf("keep.pdf", 6)));
        doc.open(null);
        File out = new File(dir, "keep." + c.getCurrentParams().getDefaultExtension());
        Files.write(out.toPath(), "old".getBytes(StandardCharsets.US_ASCII));
        GlobalOptions options = DeskModel.getGlobalOptions();
        PromptableActionDecision before = options.getOverwriteOutput();
        options.setOverwriteOutput(PromptableActionDecision.NO);
        try {
            c.startConversion(new PdfDocumentModel[] { doc }, dir.getPath(), null, true, null);
        } finally {
            options.setOverwriteOutput(before);
        }
        boolean skipped = false;
        for (String call : ts.calls) skipped |= call.startsWith("onStatusChanged ") && call.endsWith(" 1");
        assertTrue(ts.calls.toString(), skipped);
        assertEquals("old", new String(Files.readAllBytes(out.toPath()), StandardCharsets.US_ASCII));

        ts.calls.clear();
        ts.answers.put("askYesNoAlways", 2);
        c.startConversion(new PdfDocumentModel[] { doc }, dir.getPath(), null, true, null);
        assertTrue(ts.calls.toString(), ts.called("askYesNoAlways OverwriteOutput"));
        assertEquals("old", new String(Files.readAllBytes(out.toPath()), StandardCharsets.US_ASCII));
    }
}
