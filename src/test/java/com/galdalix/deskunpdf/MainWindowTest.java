package com.galdalix.deskunpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.stingray.ddpdf.TestPdf;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main window opens with its menus, toolbar, options pane and document area. */
public class MainWindowTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        TestSupport.init();
    }

    @Test
    public void windowOpensWithMenusToolbarAndPanes() throws Exception {
        open(false);
    }

    @Test
    public void standardEditionWindowHasOneDocumentAndNoProfiles() throws Exception {
        open(true);
    }

    @Test
    public void standardEditionShowsTheDocumentGivenAtStart() throws Exception {
        File pdf = TestPdf.build(new File(Files.createTempDirectory("mw").toFile(), "start.pdf"), 1);
        final DeskUNPDFApplicationWindow w = window(true, pdf.getPath());
        try {
            SwingUtilities.invokeAndWait(() -> {
                assertNotNull(w.controller.getActiveDocument());
                // what the start-up task does once a document is open; this window has no files pane
                w.controller.showDocumentPanel();
                // View > Preview off and on again shows the document panel as well
                w.actions.getAction("previewEnabled").actionPerformed(null);
                w.actions.getAction("previewEnabled").actionPerformed(null);
            });
        } finally {
            dispose();
        }
    }

    @Test
    public void openRecentListsAnOpenedFileAndOpensItAgain() throws Exception {
        final File pdf = TestPdf.build(new File(Files.createTempDirectory("mw").toFile(), "recent.pdf"), 1);
        final DeskUNPDFApplicationWindow w = window(false);
        try {
            SwingUtilities.invokeAndWait(() -> w.controller.openFiles(new File[] { pdf }));
            for (int i = 0; i < 400 && !recentFirst(w).endsWith("recent.pdf"); i++) Thread.sleep(50);
            assertEquals("1. recent.pdf", recentFirst(w));
            SwingUtilities.invokeAndWait(() -> {
                w.controller.closeOpenDocuments();
                w.openRecent.getItem(0).doClick();
            });
            for (int i = 0; i < 400 && w.controller.getOpenDocuments().length == 0; i++) Thread.sleep(50);
            assertEquals(pdf.getAbsoluteFile(), w.controller.getOpenDocuments()[0].getFile());
        } finally {
            dispose();
        }
    }

    @Test
    public void filesDroppedOnTheWindowOpen() throws Exception {
        File dir = Files.createTempDirectory("mw").toFile();
        final List<File> dropped = java.util.Arrays.asList(TestPdf.build(new File(dir, "a.pdf"), 1),
                TestPdf.build(new File(dir, "b.pdf"), 1));
        final DeskUNPDFApplicationWindow w = window(false);
        try {
            SwingUtilities.invokeAndWait(() -> {
                JComponent pane = (JComponent) w.getContentPane();
                assertTrue(pane.getTransferHandler().importData(pane, new Transferable() {
                    public DataFlavor[] getTransferDataFlavors() {
                        return new DataFlavor[] { DataFlavor.javaFileListFlavor };
                    }
                    public boolean isDataFlavorSupported(DataFlavor f) {
                        return DataFlavor.javaFileListFlavor.equals(f);
                    }
                    public Object getTransferData(DataFlavor f) {
                        return dropped;
                    }
                }));
            });
            for (int i = 0; i < 400 && w.controller.getOpenDocuments().length < 2; i++) Thread.sleep(50);
            assertEquals(2, w.controller.getOpenDocuments().length);
        } finally {
            dispose();
        }
    }

    @Test
    public void aFolderGivenAtStartOpensItsPdfsAndLoadsThem() throws Exception {
        File dir = Files.createTempDirectory("mw").toFile();
        TestPdf.build(new File(dir, "a.pdf"), 2);
        TestPdf.build(new File(dir, "b.pdf"), 1);
        final DeskUNPDFApplicationWindow w = window(false, dir.getPath());
        try {
            int pages = 0;
            for (int i = 0; i < 400 && pages < 3; i++, Thread.sleep(50)) {
                pages = 0;
                for (PdfDocumentModel d : w.controller.getOpenDocuments()) pages += d.getPageCount();
            }
            assertEquals(3, pages);
        } finally {
            dispose();
        }
    }

    @Test
    public void thumbnailOfAFileWhosePagesAreAllCachedLoads() throws Exception {
        final File pdf = TestPdf.build(new File(Files.createTempDirectory("mw").toFile(), "cached.pdf"), 1);
        final DeskUNPDFApplicationWindow w = window(false, pdf.getPath());
        try {
            assertNotNull(thumbnail(w));
            // the page's image is in the cache once its generator has finished
            PDFThumbnailsView v = find(w.getContentPane(), PDFThumbnailsView.class);
            for (int i = 0; i < 400 && !v.imageGenerator.isFinished(); i++) Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                w.controller.closeOpenDocuments();
                w.controller.openFiles(new File[] { pdf });
            });
            assertNotNull(thumbnail(w));
        } finally {
            dispose();
        }
    }

    @Test
    public void filesPaneListsAnOpenFile() throws Exception {
        File pdf = TestPdf.build(new File(Files.createTempDirectory("mw").toFile(), "listed.pdf"), 1);
        final DeskUNPDFApplicationWindow w = window(false, pdf.getPath());
        try {
            SwingUtilities.invokeAndWait(() -> {
                w.actions.getAction("viewFilesPane").actionPerformed(null);
                FilesView files = find(w.getContentPane(), FilesView.class);
                assertEquals("listed.pdf", files.openFiles.getValueAt(0, 0));
                w.getRootPane().paint(new BufferedImage(w.getWidth(), w.getHeight(), BufferedImage.TYPE_INT_RGB)
                        .getGraphics());
            });
        } finally {
            dispose();
        }
    }

    /** The first component of the type shown in the window, or null. */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (child.isShowing() && type.isInstance(child)) return type.cast(child);
            T inner = child instanceof Container ? find((Container) child, type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** The first page's thumbnail image once the shown thumbnails have loaded it, or null after 20 s. */
    private static Object thumbnail(final DeskUNPDFApplicationWindow w) throws Exception {
        final Object[] image = { null };
        for (int i = 0; i < 400 && image[0] == null; i++, Thread.sleep(50)) {
            SwingUtilities.invokeAndWait(() -> {
                PDFThumbnailsView v = find(w.getContentPane(), PDFThumbnailsView.class);
                if (v != null && v.initialized) image[0] = ((ThumbnailItem) v.list.getItem(0)).loadImage();
            });
        }
        return image[0];
    }

    private static String recentFirst(final DeskUNPDFApplicationWindow w) throws Exception {
        final String[] text = { "" };
        SwingUtilities.invokeAndWait(() -> {
            if (w.openRecent.getItemCount() > 0) text[0] = w.openRecent.getItem(0).getText();
        });
        return text[0];
    }

    private static DeskUNPDFApplicationWindow window(final boolean standard, final String... args) throws Exception {
        final DeskUNPDFApplicationWindow[] w = new DeskUNPDFApplicationWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            w[0] = new DeskUNPDFApplicationWindow(args);
            w[0].controller.setStandardOverride(standard);
            w[0].init();
            w[0].setVisible(true);
        });
        return w[0];
    }

    private static void dispose() throws Exception {
        // background loading ends first, so it cannot save settings while the next test starts
        for (Window win : Window.getWindows()) {
            if (win instanceof DeskUNPDFApplicationWindow) ((DeskUNPDFApplicationWindow) win).controller.getWorkPool().shutdown();
        }
        SwingUtilities.invokeAndWait(() -> {
            for (Window win : Window.getWindows()) win.dispose();
        });
    }

    private static void open(final boolean standard) throws Exception {
        final DeskUNPDFApplicationWindow[] w = new DeskUNPDFApplicationWindow[1];
        final List<String> menus = new ArrayList<String>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                w[0] = new DeskUNPDFApplicationWindow(new String[0]);
                w[0].controller.setStandardOverride(standard);
                w[0].init();
                w[0].setVisible(true);
                JMenuBar bar = w[0].getJMenuBar();
                for (int i = 0; i < bar.getMenuCount(); i++) {
                    JMenu m = bar.getMenu(i);
                    if (m != null) menus.add(m.getText());
                }
            });
            List<String> expected = new ArrayList<String>();
            for (String m : new String[] { "File", "View", "Tools", "Actions", "Profile", "Help" }) {
                if (!m.equals("Profile") || w[0].controller.hasProfiles()) expected.add(m);
            }
            assertEquals(expected, menus);
            assertEquals(standard, w[0].controller.isSingleDocumentMode());
            assertEquals(!standard, menus.contains("Profile"));
            assertTrue(w[0].isShowing());
            assertTrue(w[0].optionsView.isShowing());
            assertTrue(w[0].optionsView.getComponentCount() > 0);
            assertNotNull(w[0].actions.getAction("open"));
            JMenuBar bar = w[0].getJMenuBar();
            JMenu help = bar.getMenu(bar.getMenuCount() - 1);
            assertEquals(w[0].actions.getActionOrMenu("gettingStarted"), help.getItem(0).getAction());
            assertNotNull(w[0].app);
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                for (Window win : Window.getWindows()) win.dispose();
            });
        }
    }
}
