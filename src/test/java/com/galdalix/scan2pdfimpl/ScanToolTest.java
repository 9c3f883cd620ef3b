package com.galdalix.scan2pdfimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galdalix.scan.FileNamer;
import com.galdalix.scan.ScanEngine;
import com.galdalix.scan.ScanEngineFactory;

import de.intarsys.pdf.cds.CDSRectangle;
import de.intarsys.pdf.cos.COSDictionary;
import de.intarsys.pdf.cos.COSName;
import de.intarsys.pdf.cos.COSObject;
import de.intarsys.pdf.cos.COSStream;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDPage;
import de.intarsys.tools.locator.FileLocator;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The scan tool's jobs through its own window, actions, DocumentController and Document2; saved
 * PDFs are read back with jPod.
 */
public class ScanToolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String home;
	private Dialogs dialogs;
	private Scan2PDFUI ui;

	@Before
	public void setUp() throws Exception {
		Preferences.userRoot(); // settings stay in the real home; only the tool's temp folder moves
		home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		dialogs = new Dialogs("No");
		ui = onEdt(new Callable<Scan2PDFUI>() {
			public Scan2PDFUI call() {
				Scan2PDFUI ui = new Scan2PDFUI();
				ui.init(null, null);
				return ui;
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		dialogs.close();
		onEdt(new Callable<Object>() {
			public Object call() {
				ui.dispose();
				return null;
			}
		});
		System.setProperty("user.home", home);
	}

	@Test
	public void imageFilesBecomePagesThatAreEditedAndSavedInOrder() throws Exception {
		File jpg = image("a.jpg", "jpg", 100, 200, Color.RED);
		File png = image("b.png", "png", 200, 100, Color.GREEN);
		File tif = image("c.tif", "tif", 150, 150, Color.BLUE);
		File gif = image("d.gif", "gif", 120, 60, Color.BLACK);
		File bmp = image("e.bmp", "bmp", 60, 120, Color.WHITE);
		addFiles(jpg, png, tif, gif, bmp);
		assertEquals(5, ui.controller.getDocument().getPageCount());

		select(1);
		action("movePageUp"); // b a c d e
		select(0);
		action("rotate90");
		select(2);
		action("rotate270");
		select(4);
		action("removeImage"); // b a c d
		paperSize("A4");
		File pdf = save("out.pdf");

		List<Object[]> pages = read(pdf);
		assertEquals(4, pages.size());
		int[][] sizes = { { 200, 100 }, { 100, 200 }, { 150, 150 }, { 120, 60 } };
		Color[] colors = { Color.GREEN, Color.RED, Color.BLUE, Color.BLACK };
		int[] rotations = { 90, 0, 270, 0 };
		for (int i = 0; i < 4; i++) {
			Object[] page = pages.get(i);
			assertEquals("page " + i + " size", "595x842", page[0]);
			BufferedImage image = (BufferedImage) page[1];
			assertEquals("page " + i + " image", sizes[i][0] + "x" + sizes[i][1], image.getWidth() + "x" + image.getHeight());
			assertColor(colors[i], image.getRGB(image.getWidth() / 2, image.getHeight() / 2));
			assertEquals("page " + i + " rotation", rotations[i], page[2]);
		}
	}

	@Test
	public void trialModeStopsAtThreePages() throws Exception {
		dialogs.answer("OK");
		ui.setTrial(true);
		preview(image("scan.png", "png", 80, 100, Color.GRAY));
		for (int i = 0; i < 4; i++) {
			scanPage();
		}
		assertEquals(3, ui.controller.getDocument().getPageCount());
		assertTrue(dialogs.messages().toString(), dialogs.messages().toString().contains("trial mode"));

		ui.setTrial(false);
		scanPage();
		assertEquals(4, ui.controller.getDocument().getPageCount());
	}

	@Test
	public void pageMovesStopAtTheEndsAndAMoveAfterSavingIsSavedAgain() throws Exception {
		addFiles(image("1.png", "png", 10, 20, Color.RED), image("2.png", "png", 20, 10, Color.GREEN),
				image("3.png", "png", 30, 30, Color.BLUE));
		select(0);
		assertFalse(ui.actions.get("movePageUp").isEnabled());
		action("movePageUp");
		select(2);
		assertFalse(ui.actions.get("movePageDown").isEnabled());
		action("movePageDown");
		assertEquals(2, ui.thumbnails.getSelectedIndex());
		File pdf = save("moves.pdf");
		assertEquals("10x20 20x10 30x30", imageSizes(pdf));

		action("movePageUp"); // 1 3 2
		assertTrue(ui.actions.get("savePDF").isEnabled());
		action("savePDF");
		assertEquals("10x20 30x30 20x10", imageSizes(pdf));
	}

	@Test
	public void paperSizesComeFromTheListWithUsLetterFirstChosen() throws Exception {
		assertEquals("US Letter", ui.paperSize.getSelectedItem().toString());
		assertSize(612, 792);
		paperSize("US Legal");
		assertSize(612, 1008);
		paperSize("A5");
		assertSize(420, 595);
	}

	@Test
	public void closingUnsavedWorkAsksToSave() throws Exception {
		addFiles(image("1.png", "png", 10, 20, Color.RED));
		dialogs.answer("Cancel");
		action("closePDF");
		assertEquals(1, ui.controller.getDocument().getPageCount());
		dialogs.answer("No");
		action("closePDF");
		assertEquals(0, ui.controller.getDocument().getPageCount());
		assertEquals(2, dialogs.messages().size());
		assertTrue(dialogs.messages().get(1).contains("Do you want to save it?"));
	}

	@Test
	public void doneFromTheMainWindowLeavesTheSavedPdfForIt() throws Exception {
		ui.dispose();
		ui = onEdt(new Callable<Scan2PDFUI>() {
			public Scan2PDFUI call() {
				return (Scan2PDFUI) ScanEngineFactory.create(new FileNamer() {
					public String nameFor(File file) {
						return file.getName().equals("open.pdf") ? "already open" : null;
					}
				}, null);
			}
		});
		ScanEngine engine = ui;
		addFiles(image("1.png", "png", 10, 20, Color.RED), image("2.jpg", "jpg", 20, 10, Color.GREEN));
		dialogs.answer("OK");
		File refused = new File(tmp.getRoot(), "open.pdf");
		assertTrue(refused.createNewFile());
		save("open.pdf");
		assertEquals(0, refused.length());
		assertTrue(dialogs.messages().toString().contains("open.pdf: already open"));

		action("done");
		File handed = engine.getLastSuccessfullySavedFile();
		assertNotNull(handed);
		assertEquals("10x20 20x10", imageSizes(handed));
		assertFalse(ui.isDisplayable());
	}

	@Test
	public void acquireOnThisSystemAddsAPageFromTheDeviceStandIn() throws Exception {
		action("acquireImage");
		for (int i = 0; i < 400 && ui.controller.getDocument().getPageCount() == 0; i++) {
			Thread.sleep(50);
		}
		synchronized (ui.actions.get("acquireImage")) { // the scan thread holds it until it ends
			assertEquals("[]", dialogs.messages().toString());
		}
		assertEquals("850x1100", imageSizes(save("scan.pdf"))); // letter at the 100 dpi the action sets
	}

	@Test
	public void cancellingTheImportDialogAddsNoPages() throws Exception {
		File png = image("1.png", "png", 10, 20, Color.RED);
		addFiles(png);
		ui.fileChooser = new Chooser(png) { // the earlier selection stays in the chooser
			@Override
			public int showOpenDialog(Component parent) {
				return CANCEL_OPTION;
			}
		};
		action("openImage");
		assertEquals(1, ui.controller.getDocument().getPageCount());
	}

	@Test
	public void aGreyscaleJpegPageIsDeclaredDeviceGray() throws Exception {
		File jpg = new File(tmp.getRoot(), "grey.jpg");
		assertTrue(ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_GRAY), "jpg", jpg));
		addFiles(jpg);
		assertEquals(COSName.constant("DeviceGray"), read(save("grey.pdf")).get(0)[3]);
	}

	// . helpers

	private File image(String name, String format, int w, int h, Color color) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		File file = new File(tmp.getRoot(), name);
		assertTrue(ImageIO.write(image, format, file));
		return file;
	}

	private void addFiles(File... files) throws Exception {
		ui.fileChooser = new Chooser(files);
		action("openImage");
	}

	private File save(String name) throws Exception {
		File file = new File(tmp.getRoot(), name);
		ui.fileChooser = new Chooser(file);
		action("savePDF");
		return file;
	}

	private void action(final String name) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				ui.actions.get(name).actionPerformed(null);
				return null;
			}
		});
		flush();
	}

	/** Waits for the tasks queued on the event thread so far. */
	private static void flush() throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				return null;
			}
		});
	}

	private void select(final int index) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				ui.thumbnails.setSelectedIndex(index);
				return null;
			}
		});
	}

	private void paperSize(final String name) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				for (int i = 0; i < ui.paperSize.getItemCount(); i++) {
					if (ui.paperSize.getItemAt(i).toString().equals(name)) {
						ui.paperSize.setSelectedIndex(i);
					}
				}
				return null;
			}
		});
		flush();
	}

	private void preview(final File file) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				ui.imagePanel.setImage(ImageIO.read(file));
				return null;
			}
		});
	}

	private void scanPage() throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				ui.controller.scanPage();
				return null;
			}
		});
	}

	private void assertSize(int width, int height) {
		assertEquals(width + "x" + height, ui.controller.getDocument().getPageSize().getWidth() + "x"
				+ ui.controller.getDocument().getPageSize().getHeight());
	}

	private static void assertColor(Color expected, int rgb) {
		Color c = new Color(rgb);
		int diff = Math.abs(c.getRed() - expected.getRed()) + Math.abs(c.getGreen() - expected.getGreen())
				+ Math.abs(c.getBlue() - expected.getBlue());
		assertTrue("expected " + expected + " but was " + c, diff < 60);
	}

	private static String imageSizes(File pdf) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Object[] page : read(pdf)) {
			BufferedImage image = (BufferedImage) page[1];
			sb.append(sb.length() == 0 ? "" : " ").append(image.getWidth() + "x" + image.getHeight());
		}
		return sb.toString();
	}

	/**
	 * Per page: media box "WxH", the page image decoded from its JPEG data, the angle the content
	 * stream's cm matrix turns the image by, and the image's colour space.
	 */
	private static List<Object[]> read(File pdf) throws Exception {
		List<Object[]> result = new ArrayList<Object[]>();
		PDDocument doc = PDDocument.createFromLocator(new FileLocator(pdf));
		try {
			for (PDPage page = doc.getPageTree().getFirstPage(); page != null; page = page.getNextPage()) {
				CDSRectangle box = page.getMediaBox();
				COSDictionary xobjects = page.getResources().cosGetDict().get(COSName.constant("XObject")).asDictionary();
				COSStream stream = ((COSObject) xobjects.values().get(0)).asStream();
				byte[] jpeg = stream.getEncodedBytes(); // the image is declared DCTDecode: JPEG data
				assertTrue("JPEG data", (jpeg[0] & 0xff) == 0xFF && (jpeg[1] & 0xff) == 0xD8);
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
				String content = new String(page.cosGetField(COSName.constant("Contents")).asStream().getDecodedBytes(), "ISO-8859-1");
				String[] t = content.substring(0, content.indexOf(" cm")).trim().split("\\s+");
				int n = t.length;
				double a = Double.parseDouble(t[n - 6]), b = Double.parseDouble(t[n - 5]);
				int angle = (int) Math.round(Math.toDegrees(Math.atan2(b, a)));
				result.add(new Object[] { Math.round(box.getWidth()) + "x" + Math.round(box.getHeight()), image, (angle + 360) % 360,
						stream.getDict().get(COSName.constant("ColorSpace")) });
			}
		} finally {
			doc.close();
		}
		return result;
	}

	private static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** Answers the tool's file dialogs with the given files. */
	static class Chooser extends JFileChooser {
		final File[] files;

		Chooser(File... files) {
			this.files = files;
		}

		@Override
		public int showOpenDialog(Component parent) {
			return APPROVE_OPTION;
		}

		@Override
		public int showSaveDialog(Component parent) {
			return APPROVE_OPTION;
		}

		@Override
		public File[] getSelectedFiles() {
			return files;
		}

		@Override
		public File getSelectedFile() {
			return files == null ? null : files[0];
		}
	}
}
