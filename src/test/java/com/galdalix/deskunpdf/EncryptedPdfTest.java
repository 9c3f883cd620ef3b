package com.galdalix.deskunpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galdalix.common.io.ReadOnlyFile;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.deskunpdf.widgets.PDFPasswordDialog;
import com.galdalix.stingray.ddpdf.TestPdf;

import de.intarsys.pdf.crypt.StandardSecurityHandler;
import de.intarsys.pdf.crypt.StandardSecurityHandlerR2;
import de.intarsys.pdf.crypt.SystemSecurityHandler;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.tools.locator.FileLocator;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** A PDF with a user password asks for it, opens with the right one and refuses a wrong one. */
public class EncryptedPdfTest {

    /** A two-page PDF encrypted by the standard security handler (RC4, 40 bit) with user password "secret". */
    static File encrypted(File dir) throws Exception {
        PDDocument doc = PDDocument.createFromLocator(new FileLocator(TestPdf.build(new File(dir, "plain.pdf"), 2)));
        SystemSecurityHandler system = SystemSecurityHandler.createNewV1();
        StandardSecurityHandler standard = new StandardSecurityHandlerR2();
        system.setSecurityHandler(standard);
        doc.cosGetDoc().stGetDoc().setSystemSecurityHandler(system);
        standard.setOwnerPassword("owner".getBytes());
        standard.setUserPassword("secret".getBytes());
        standard.apply();
        File file = new File(dir, "locked.pdf");
        doc.save(new FileLocator(file));
        doc.close();
        return file;
    }

    @Test
    public void windowAsksForThePasswordAndRefusesAWrongOne() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        TestSupport.init();
        final File pdf = encrypted(Files.createTempDirectory("pw").toFile());
        final DeskUNPDFApplicationWindow[] w = new DeskUNPDFApplicationWindow[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                w[0] = new DeskUNPDFApplicationWindow(new String[0]);
                w[0].init();
                w[0].setVisible(true);
                w[0].controller.openFiles(new File[] { pdf });
            });
            PDFPasswordDialog dialog = null;
            for (int i = 0; i < 200 && dialog == null; i++) {
                Thread.sleep(50);
                for (Window win : Window.getWindows())
                    if (win instanceof PDFPasswordDialog && win.isShowing()) dialog = (PDFPasswordDialog) win;
            }
            assertNotNull("no password dialog", dialog);
            final PdfDocumentModel doc = w[0].controller.getOpenDocuments()[0];
            assertEquals(PdfDocumentModel.STATE_NEEDS_PASSWORD, doc.getState());
            // the user reads the dialog while the document's views start loading behind it
            Thread.sleep(1000);

            final List<Component> parts = new ArrayList<Component>();
            collect(dialog, parts);
            final JPasswordField field = (JPasswordField) find(parts, JPasswordField.class, null);
            final JButton submit = (JButton) find(parts, JButton.class, "Submit Password");
            final PDFPasswordDialog shown = dialog;
            find(parts, JLabel.class, "Viewing and conversion of locked.pdf are password protected");
            SwingUtilities.invokeAndWait(() -> {
                field.setText("wrong");
                submit.doClick();
                assertTrue(shown.isShowing());
                assertFalse(doc.isPermitted());
                assertTrue(((JLabel) find(parts, JLabel.class, "Incorrect password")).isShowing());
                field.setText("secret");
                submit.doClick();
            });
            assertFalse(dialog.isShowing());
            assertEquals(PdfDocumentModel.STATE_OPENED, doc.getState());
            assertTrue(doc.isPermitted());
            assertEquals(2, doc.getPageCount());
            // the thumbnails and the preview load the pages once the password opened them
            parts.clear();
            collect(w[0].getContentPane(), parts);
            PDFThumbnailsView thumbnails = (PDFThumbnailsView) find(parts, PDFThumbnailsView.class, null);
            for (int i = 0; i < 400 && thumbnails.getDimensionFor(1) == null; i++) Thread.sleep(50);
            assertNotNull(thumbnails.getDimensionFor(1));
        } finally {
            // closing the windows first lets a worker still waiting in the password dialog end
            SwingUtilities.invokeAndWait(() -> {
                for (Window win : Window.getWindows()) win.dispose();
            });
            if (w[0] != null) w[0].controller.getWorkPool().shutdown();
        }
    }

    @Test
    public void reusedDialogNamesTheDocumentItAsksFor() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        TestSupport.init();
        File dir = Files.createTempDirectory("pw").toFile();
        new PdfDocumentModel(new ReadOnlyFile(TestPdf.build(new File(dir, "first.pdf"), 1))).bindToCurrentThread();
        final PDFPasswordDialog dialog = new PDFPasswordDialog(null, new Controller(false));
        new PdfDocumentModel(new ReadOnlyFile(TestPdf.build(new File(dir, "second.pdf"), 1))).bindToCurrentThread();
        new Thread(() -> dialog.query(true, null)).start();
        try {
            for (int i = 0; i < 200 && !dialog.isShowing(); i++) Thread.sleep(50);
            List<Component> parts = new ArrayList<Component>();
            collect(dialog, parts);
            find(parts, JLabel.class, "second.pdf");
        } finally {
            SwingUtilities.invokeAndWait(dialog::dispose);
        }
    }

    @Test
    public void consoleAsksForThePasswordAndConvertsOnlyWithTheRightOne() throws Exception {
        File dir = Files.createTempDirectory("pw").toFile();
        File pdf = encrypted(dir);
        File home = new File(dir, "home");
        new File(home, ".galdalix").mkdirs();
        Files.write(new File(home, ".galdalix/preferences.properties").toPath(), "FirstRun=true\n".getBytes());
        File out = new File(dir, "out");

        String said = console(home, pdf, out, "wrong");
        assertTrue(said, said.contains("locked.pdf is password-protected"));
        assertFalse(said, new File(out, "locked.txt").exists());

        said = console(home, pdf, out, "secret");
        String text = new String(Files.readAllBytes(new File(out, "locked.txt").toPath()), "UTF-8");
        assertTrue(said + text, text.contains("Heading P2"));
    }

    /** Runs the console converter on the file in a JVM without a display and types the password. */
    private static String console(File home, File pdf, File out, String password) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-exports", "java.desktop/sun.awt.image=ALL-UNNAMED",
                "-DisDebug=true", "-Djava.awt.headless=true", "-Duser.home=" + home,
                "-Djava.io.tmpdir=" + home, "-Djava.library.path=" + new File("target/native").getAbsolutePath(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName(),
                "-convert", "-console", "-outType", "txt", "-outDir", out.getPath(), pdf.getPath()));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        OutputStream in = p.getOutputStream();
        in.write((password + "\n").getBytes());
        in.flush();
        return BatchConverterTest.finish(p);
    }

    private static void collect(Container c, List<Component> into) {
        for (Component child : c.getComponents()) {
            into.add(child);
            if (child instanceof Container) collect((Container) child, into);
        }
    }

    private static Component find(List<Component> parts, Class<?> type, String text) {
        for (Component c : parts) {
            if (!type.isInstance(c)) continue;
            String t = c instanceof JButton ? ((JButton) c).getText() : c instanceof JLabel ? ((JLabel) c).getText() : null;
            if (text == null || (t != null && t.contains(text))) return c;
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + text);
    }
}
