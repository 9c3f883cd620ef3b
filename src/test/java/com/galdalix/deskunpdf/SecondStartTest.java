/*
 * Starts the window in this JVM with a.pdf, then launches Main in a second JVM with b.pdf. The
 * second JVM shares the temporary folder, home and classpath, and the test waits until the first
 * window has both files open.
 */
package com.galdalix.deskunpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galdalix.common.os.OSNative;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.stingray.ddpdf.TestPdf;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** A second start of the program hands its files to the running window and exits with code 2. */
public class SecondStartTest {

    @Test
    public void secondStartHandsItsFileToTheFirstAndExits() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // a temp folder of its own, so that no other program on this machine holds the instance lock
        File dir = Files.createTempDirectory("second").toFile();
        System.setProperty("java.io.tmpdir", dir.getPath());
        TestSupport.init();
        File a = TestPdf.build(new File(dir, "a.pdf"), 1);
        File b = TestPdf.build(new File(dir, "b.pdf"), 1);
        // what Main does at the first start: take the instance lock, then build the window
        assertFalse(OSNative.isInstancePresent(1));
        final DeskUNPDFApplicationWindow[] w = new DeskUNPDFApplicationWindow[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                w[0] = new DeskUNPDFApplicationWindow(new String[] { a.getPath() });
                w[0].init();
                w[0].setVisible(true);
            });
            // The child runs the same java and classpath with this test's home and temporary
            // folder, so it sees the lock taken above. stderr is merged into stdout so that one
            // stream holds all of its output.
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "--add-exports", "java.desktop/sun.awt.image=ALL-UNNAMED", "-DisDebug=true",
                    "-Duser.home=" + System.getProperty("user.home"), "-Djava.io.tmpdir=" + dir,
                    "-Djava.library.path=" + new File("target/native").getAbsolutePath(),
                    "-cp", System.getProperty("java.class.path"), Main.class.getName(), b.getPath())
                    .redirectErrorStream(true).start();
            // The exit code is read after finish, and the child's output text serves as the
            // message if that check fails.
            String out = BatchConverterTest.finish(p);
            assertEquals(out, 2, p.exitValue());
            List<String> open = new ArrayList<String>();
            // Polls up to 400 times at 50 ms, rebuilding the list of open file names on each pass,
            // until two documents are open.
            for (int i = 0; i < 400 && open.size() < 2; i++) {
                Thread.sleep(50);
                open.clear();
                for (PdfDocumentModel d : w[0].controller.getOpenDocuments()) open.add(d.getFile().getName());
            }
            // Sorting removes any dependence on the order in which the files finished loading.
            java.util.Collections.sort(open);
            assertEquals("[a.pdf, b.pdf]", open.toString());
        } finally {
            // The work pool is stopped before the windows are disposed, so background loading ends
            // with the test.
            if (w[0] != null) w[0].controller.getWorkPool().shutdown();
            SwingUtilities.invokeAndWait(() -> {
                for (Window win : Window.getWindows()) win.dispose();
            });
        }
    }
}
