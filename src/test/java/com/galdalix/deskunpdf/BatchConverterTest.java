package com.galdalix.deskunpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.intarsys.pdf.content.common.CSCreator;
import de.intarsys.pdf.font.PDFontType1;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDPage;
import de.intarsys.tools.locator.FileLocator;

import com.galdalix.common.util.Utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line batch converter, run as the program runs it: Main in a JVM without a display
 * (console mode), which hands the arguments to BatchConverter. The program is not activated, so
 * the trial limits apply.
 */
public class BatchConverterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private File out;

    @Before
    public void setUp() throws Exception {
        home = tmp.newFolder("home");
        out = new File(tmp.getRoot(), "out");
        // The licence was agreed to at an earlier windowed start (Controller.firstRunCheck).
        new File(home, ".galdalix").mkdir();
        Files.write(new File(home, ".galdalix/preferences.properties").toPath(), "FirstRun=true\n".getBytes());
    }

    // ---- jobs -------------------------------------------------------------------------------

    @Test
    public void silentConvertsEachFileToTheTypeInTheFolder() throws Exception {
        File a = pdf("a.pdf", 1);
        File b = pdf("b.pdf", 1);
        Result r = batch("-convert", "-silent", "-outType", "txt", "-outDir", out.getPath(), a.getPath(), b.getPath());
        assertEquals(r.out, 0, r.exit);
        assertTrue(r.out, text(new File(out, "a.txt")).contains("Page 1 of a"));
        assertTrue(r.out, new File(out, "b.txt").isFile());
    }

    @Test
    public void profileSelectsItsOutputType() throws Exception {
        File a = pdf("a.pdf", 1);
        Result r = batch("-convert", "-silent", "-profile", "Plain Text", "-outDir", out.getPath(), a.getPath());
        assertEquals(r.out, 0, r.exit);
        assertTrue(r.out, new File(out, "a.txt").isFile());
    }

    @Test
    public void consoleShowsProgressEchoesResultsAndDeletesOriginals() throws Exception {
        File a = pdf("a.pdf", 1);
        Result r = batch("-convert", "-console", "-outType", "txt", "-outDir", out.getPath(),
                "-echoResults", "-deleteOriginals", a.getPath());
        File txt = new File(out, "a.txt");
        assertEquals(r.out, 0, r.exit);
        assertTrue(r.out, r.out.contains("@@CONVERTED: " + txt.getAbsolutePath()));
        assertTrue(r.out, r.out.contains("Trial"));
        // -console prints the task and its indented steps.
        assertTrue(r.out, r.out.contains(a.getAbsolutePath() + "\n  Preprocessing"));
        assertTrue(r.out, txt.isFile());
        assertFalse(a.exists());
    }

    @Test
    public void monoTiffLoadsTheNativeLibraryItself() throws Exception {
        // the child JVM's first native use is the TIFF writer
        File a = pdf("a.pdf", 2);
        Result r = batch("-convert", "-console", "-outType", "tif_mono", "-outDir", out.getPath(), a.getPath());
        assertEquals(r.out, 0, r.exit);
        ImageInputStream in = ImageIO.createImageInputStream(new File(out, "a.tif"));
        ImageReader reader = ImageIO.getImageReaders(in).next();
        reader.setInput(in);
        assertEquals(3, reader.getNumImages(true)); // and the trial page
        assertEquals(1, reader.read(0).getColorModel().getPixelSize());
        in.close();
    }

    @Test
    public void apiModeReportsNotActivatedAndConvertsNothing() throws Exception {
        File a = pdf("a.pdf", 1);
        Result r = batch("-convert", "-api", "-outType", "txt", "-outDir", out.getPath(), a.getPath());
        assertTrue(r.out, r.out.contains("#NOT_ACTIVATED"));
        assertFalse(new File(out, "a.txt").exists());
    }

    @Test
    public void outFileNamesTheOutputAndOverwriteNoKeepsIt() throws Exception {
        File a = pdf("a.pdf", 1);
        Result r = batch("-convert", "-console", "-outType", "txt", "-outDir", out.getPath(),
                "-outFile", "result.txt", a.getPath());
        File result = new File(out, "result.txt");
        assertEquals(r.out, 0, r.exit);
        assertTrue(r.out, text(result).contains("Page 1 of a"));

        Files.write(result.toPath(), "kept".getBytes(StandardCharsets.US_ASCII));
        r = batch("-convert", "-console", "-overwrite", "no", "-outType", "txt", "-outDir", out.getPath(),
                "-outFile", "result.txt", a.getPath());
        assertEquals(r.out, "kept", text(result));
    }

    @Test
    public void guiModeConvertsInItsProgressWindowAndCloses() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        File a = pdf("a.pdf", 1);
        // With a display Main opens the main window unless -office hands the job to the batch
        // converter. Not activated, the activation dialog comes first: the child presses Cancel.
        Result r = run(false, BatchConverterTest.class.getName(), "-office", "-convert", "-gui", "-closeOnExit",
                "-outType", "txt", "-outDir", out.getPath(), a.getPath());
        assertEquals(r.out, 0, r.exit);
        assertTrue(r.out, r.out.contains("PROGRESS WINDOW SHOWN"));
        assertTrue(r.out, r.out.contains("PRESSED Cancel"));
        assertTrue(r.out, new File(out, "a.txt").isFile());
    }

    /** Child JVM of the GUI test: reports the windows it sees, cancels the activation dialog, runs Main. */
    public static void main(String[] args) throws Exception {
        Thread watcher = new Thread() {
            public void run() {
                boolean seen = false;
                while (true) {
                    Window[] windows = Window.getWindows();
                    for (int i = 0; i < windows.length; i++) {
                        if (!windows[i].isShowing())
                            continue;
                        if (windows[i] instanceof MyApplicationWindow && !seen) {
                            seen = true;
                            System.out.println("PROGRESS WINDOW SHOWN");
                        }
                        if (windows[i] instanceof ActivationDialog)
                            press(windows[i], "Cancel");
                        else if (windows[i] instanceof JDialog)
                            press(windows[i], "OK");
                    }
                    Utils.sleep(200L);
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
        Main.main(args);
    }

    static void press(Container c, String label) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JButton && label.equals(((JButton) children[i]).getText())) {
                final JButton button = (JButton) children[i];
                System.out.println("PRESSED " + label);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() { button.doClick(); }
                });
            } else if (children[i] instanceof Container) {
                press((Container) children[i], label);
            }
        }
    }

    // ---- errors ---------------------------------------------------------------------------

    @Test
    public void consoleRefusesUntilTheLicenceIsAgreedToInTheWindow() throws Exception {
        File a = pdf("a.pdf", 1);
        new File(home, ".galdalix/preferences.properties").delete();
        Result r = batch("-convert", "-console", "-outType", "txt", "-outDir", out.getPath(), a.getPath());
        assertEquals(r.out, 5, r.exit);
        assertTrue(r.out, r.out.contains("consent to the license agreement"));
        assertFalse(new File(out, "a.txt").exists());
    }

    @Test
    public void argumentErrorsAreReportedWithTheirExitCodes() throws Exception {
        File a = pdf("a.pdf", 1);
        File b = pdf("b.pdf", 1);

        Result r = batch("-convert", "-console", "-outType", "xyz", "-outDir", out.getPath(), a.getPath());
        assertTrue(r.out, r.out.contains("Unknown output type \"xyz\""));
        assertFalse(out.exists());

        r = batch("-convert", "-console", "-outType", "txt", "-outDir", out.getPath(),
                "-outFile", new File(tmp.getRoot(), "x.txt").getAbsolutePath(), a.getPath());
        assertEquals(r.out, 4, r.exit);

        r = batch("-convert", "-console", "-outType", "txt", "-outDir", out.getPath(),
                "-outFile", "x.txt", a.getPath(), b.getPath());
        assertEquals(r.out, 5, r.exit);

        r = batch("-convert", "-console");
        assertEquals(r.out, 1, r.exit);
        assertTrue(r.out, r.out.contains("Usage:"));
    }

    @Test
    public void missingInputFilesAreReported() throws Exception {
        File a = pdf("a.pdf", 1);
        Result r = batch("-convert", "-console", "-outType", "txt", "-outDir", out.getPath(),
                new File(tmp.getRoot(), "missing.pdf").getPath(), a.getPath());
        assertTrue(r.out, r.out.contains("1 input file was not valid."));
        assertTrue(r.out, new File(out, "a.txt").isFile());
    }

    // ---- rules ----------------------------------------------------------------------------

    @Test
    public void folderIsExpandedOneLevel() throws Exception {
        File dir = tmp.newFolder("in");
        pdf("in/a.pdf", 1);
        new File(dir, "sub").mkdir();
        pdf("in/sub/b.pdf", 1);
        Result r = batch("-convert", "-silent", "-outType", "txt", "-outDir", out.getPath(), dir.getPath());
        assertEquals(r.out, 0, r.exit);
        assertTrue(r.out, new File(out, "a.txt").isFile());
        assertFalse(r.out, new File(out, "b.txt").exists());
    }

    @Test
    public void trialConvertsThreePagesAndThreeTimesPerFile() throws Exception {
        File a = pdf("a.pdf", 5);
        File b = pdf("b.pdf", 2);
        for (int i = 0; i < 3; i++) {
            Result r = batch("-convert", "-console", "-outType", "txt", "-outDir", out.getPath(), a.getPath());
            assertFalse(r.out, r.out.contains("Trial limit reached"));
        }
        String converted = text(new File(out, "a.txt"));
        assertTrue(converted, converted.contains("Page 3 of a"));
        assertFalse(converted, converted.contains("Page 4 of a"));

        new File(out, "a.txt").delete();
        Result r = batch("-convert", "-console", "-outType", "txt", "-outDir", out.getPath(), a.getPath());
        assertTrue(r.out, r.out.contains("Trial limit reached"));
        assertFalse(new File(out, "a.txt").exists());

        r = batch("-convert", "-console", "-outType", "txt", "-outDir", out.getPath(), b.getPath());
        assertFalse(r.out, r.out.contains("Trial limit reached"));
        assertTrue(r.out, new File(out, "b.txt").isFile());
    }

    // ---- helpers --------------------------------------------------------------------------

    static final class Result {
        int exit;
        String out;
    }

    private Result batch(String... args) throws Exception {
        return run(true, Main.class.getName(), args);
    }

    private Result run(boolean headless, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-exports", "java.desktop/sun.awt.image=ALL-UNNAMED",
                "-DisDebug=true", "-Djava.awt.headless=" + headless, "-Duser.home=" + home,
                "-Djava.library.path=" + new File("target/native").getAbsolutePath(),
                "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
        Result r = new Result();
        r.out = finish(p);
        r.exit = p.exitValue();
        return r;
    }

    /** Waits at most two minutes for the child JVM (killing it after that) and returns its output. */
    public static String finish(final Process p) throws Exception {
        p.getOutputStream().close();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Thread reader = new Thread() {
            public void run() {
                try {
                    byte[] buf = new byte[8192];
                    for (int n; (n = p.getInputStream().read(buf)) != -1;)
                        bytes.write(buf, 0, n);
                } catch (java.io.IOException e) {
                    // the child was killed
                }
            }
        };
        reader.start();
        boolean ended = p.waitFor(120, TimeUnit.SECONDS);
        if (!ended)
            p.destroyForcibly().waitFor();
        reader.join(5000);
        String out = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        assertTrue("child JVM did not end:\n" + out, ended);
        return out;
    }

    private File pdf(String name, int pages) throws Exception {
        File file = new File(tmp.getRoot(), name);
        String base = file.getName().replace(".pdf", "");
        PDDocument doc = PDDocument.createNew();
        for (int i = 1; i <= pages; i++) {
            PDPage page = (PDPage) PDPage.META.createNew();
            doc.addPageNode(page);
            CSCreator c = CSCreator.createNew(page);
            c.textBegin();
            c.textSetFont(null, PDFontType1.createNew(PDFontType1.FONT_Helvetica), 12);
            c.textMoveTo(72, 700);
            c.textShow("Page " + i + " of " + base);
            c.textEnd();
            c.close();
        }
        doc.save(new FileLocator(file.getPath()), null);
        doc.close();
        return file;
    }

    private static String text(File f) throws Exception {
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }
}
