package com.galdalix.docq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galdalix.docqservice.DocQService;
import com.galdalix.scan2pdfimpl.Dialogs;

import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The DocQ upload through UploadTask (as Launcher starts it) against the document-service stand-in
 * on loopback; the login dialog is filled in the way a user does.
 */
public class UploadTaskTest {

	private static final String[] KEYS = { ".user", ".uploadUrl", ".lCache", ".oViewer" };
	private static DocQService service;
	private static File storage;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Preferences prefs = Preferences.userRoot();
	private final Map<String, String> saved = new HashMap<String, String>();
	private final LinkedList<String[]> logins = new LinkedList<String[]>();
	private Dialogs prompts;
	private Thread loginDriver;
	private volatile boolean done;

	@BeforeClass
	public static void startService() throws Exception {
		storage = Files.createTempDirectory("docq").toFile();
		// the setting the program reads; an earlier start in this JVM keeps its port
		String base = System.getProperty("docq.base.url");
		int port = base == null ? 0 : new URL(base).getPort();
		Map<String, String> accounts = new HashMap<String, String>();
		accounts.put("ann", "secret");
		accounts.put("xena", "xylophone");
		service = new DocQService(port, storage, accounts);
		service.start();
		System.setProperty("docq.base.url", service.getBaseUrl());
	}

	@AfterClass
	public static void stopService() {
		service.stop();
	}

	@Before
	public void setUp() {
		for (String key : KEYS) {
			saved.put(key, prefs.get(UploadTask.PREFS_NODE + key, null));
			prefs.remove(UploadTask.PREFS_NODE + key);
		}
		prefs.put(UploadTask.PREFS_NODE + ".oViewer", "disabled"); // no browser in tests
		prompts = new Dialogs("No");
		loginDriver = new Thread() {
			public void run() {
				while (!done) {
					for (Window w : Window.getWindows()) {
						if (w instanceof onRampDialog && w.isShowing() && ((onRampDialog) w)._ok != null) {
							answer((onRampDialog) w);
						}
					}
					pause(30);
				}
			}
		};
		loginDriver.setDaemon(true);
		loginDriver.start();
	}

	@After
	public void tearDown() {
		done = true;
		prompts.close();
		for (String key : KEYS) {
			if (saved.get(key) == null) {
				prefs.remove(UploadTask.PREFS_NODE + key);
			} else {
				prefs.put(UploadTask.PREFS_NODE + key, saved.get(key));
			}
		}
	}

	@Test
	public void aRememberedLoginUploadsTheFileAndIsReusedNextTime() throws Exception {
		File pdf = file("report.pdf", "%PDF-1.4 first");
		int logins0 = service.getCalls("/rest/signed-url/get-extended");
		int puts = service.getCalls("/rest/file/put");
		logins.add(new String[] { "ann", "secret" });
		upload(pdf);
		assertEquals(logins0 + 1, service.getCalls("/rest/signed-url/get-extended"));
		assertStored(pdf, puts + 1);
		String cached = prefs.get(UploadTask.PREFS_NODE + ".uploadUrl", "");
		assertTrue(cached, cached.startsWith(service.getBaseUrl() + "/rest/file/put?signedUser="));

		File second = file("second.pdf", "%PDF-1.4 second");
		logins.add(new String[] { null, null }); // the dialog comes with the cached login
		upload(second);
		assertEquals(logins0 + 1, service.getCalls("/rest/signed-url/get-extended"));
		assertStored(second, puts + 2);
	}

	@Test
	public void aWrongLoginIsReportedAndTriedAgain() throws Exception {
		File pdf = file("retry.pdf", "%PDF-1.4 retry");
		int logins0 = service.getCalls("/rest/signed-url/get-extended");
		logins.add(new String[] { "ann", "wrong" });
		logins.add(new String[] { "ann", "secret" });
		prompts.answer("Yes");
		upload(pdf);
		assertEquals("[Login attempt failed. Try Again?]", prompts.messages().toString());
		assertEquals(logins0 + 2, service.getCalls("/rest/signed-url/get-extended"));
		assertStored(pdf, service.getCalls("/rest/file/put"));
	}

	@Test
	public void withoutRememberLoginTheCredentialsGoWithTheFileAndAFailedOneIsTriedAgain() throws Exception {
		prefs.put(UploadTask.PREFS_NODE + ".lCache", "disabled");
		File pdf = file("direct.pdf", "%PDF-1.4 direct");
		int logins0 = service.getCalls("/rest/signed-url/get-extended");
		int puts = service.getCalls("/rest/file/put");
		logins.add(new String[] { "ann", "wrong" });
		logins.add(new String[] { "ann", "secret" });
		prompts.answer("Yes");
		upload(pdf); // Launcher exits once this task has ended
		assertEquals(logins0, service.getCalls("/rest/signed-url/get-extended"));
		assertEquals("", prefs.get(UploadTask.PREFS_NODE + ".uploadUrl", ""));
		assertStored(pdf, puts + 2);
	}

	@Test
	public void failureRepliesDropTheCachedUrlAndOfferARetry() throws Exception {
		File pdf = file("fail.pdf", "%PDF-1.4 fail");
		int puts = service.getCalls("/rest/file/put");
		prefs.put(UploadTask.PREFS_NODE + ".user", "ann");
		prefs.put(UploadTask.PREFS_NODE + ".uploadUrl", service.getBaseUrl() + "/rest/file/put?signedUser=1001&extended=1&expiration=99999999999&signature=forged");
		logins.add(new String[] { null, null });
		upload(pdf);
		assertEquals("[Login attempt failed. Try Again?]", prompts.messages().toString());
		assertEquals("", prefs.get(UploadTask.PREFS_NODE + ".uploadUrl", ""));

		prefs.put(UploadTask.PREFS_NODE + ".uploadUrl", service.getBaseUrl() + "/rest/no-such-call");
		logins.add(new String[] { null, null });
		upload(pdf);
		assertEquals("Error\nTry Again?", prompts.messages().get(1));
		assertEquals("", prefs.get(UploadTask.PREFS_NODE + ".uploadUrl", ""));
		assertEquals(puts + 1, service.getCalls("/rest/file/put"));
	}

	@Test
	public void withoutRememberLoginAPasswordStartingWithXIsUploaded() throws Exception {
		prefs.put(UploadTask.PREFS_NODE + ".lCache", "disabled");
		File pdf = file("xena.pdf", "%PDF-1.4 xena");
		int puts = service.getCalls("/rest/file/put");
		logins.add(new String[] { "xena", "xylophone" });
		upload(pdf);
		assertStored(pdf, puts + 1);
	}

	@Test
	public void aReplyThatIsNoJsonClosesTheWaitDialog() throws Exception {
		prefs.put(UploadTask.PREFS_NODE + ".user", "ann");
		prefs.put(UploadTask.PREFS_NODE + ".uploadUrl", service.getBaseUrl() + "/rest/no-such-call");
		logins.add(new String[] { null, null });
		upload(file("page.pdf", "%PDF-1.4 page"));
		assertEquals("Error\nTry Again?", prompts.messages().get(0));
		for (Window w : Window.getWindows()) {
			assertFalse(w.getClass() == JDialog.class && ((JDialog) w).getTitle().equals("DocQ OnRamp") && w.isShowing());
		}
	}

	@Test
	public void withoutArgumentsTheStartDialogOffersUploadScanWebAndHelp() throws Exception {
		Launcher.launch(new String[0]);
		StartOnRampDialog start = null;
		for (Window w : Window.getWindows()) {
			if (w instanceof StartOnRampDialog && w.isShowing()) {
				start = (StartOnRampDialog) w;
			}
		}
		assertNotNull(start);
		for (String text : new String[] { "Upload to DocQ", "Scan to DocQ", "Launch DocQ", "Settings" }) {
			AbstractButton b = Dialogs.button(start.getContentPane(), text);
			assertNotNull(text, b);
			assertTrue(text, b.isShowing());
		}
		assertEquals(0, start.getAction());
		start.dispose();
	}

	// . helpers

	/** Runs the upload the way Launcher does for a file argument. */
	private void upload(File file) throws InterruptedException {
		UploadTask task = new UploadTask(file.getPath(), true, false, true);
		task.start();
		task.join(60000);
	}

	/** Fills the login dialog with the next login (null: keep what it shows) and presses OK. */
	private void answer(final onRampDialog dialog) {
		final String[] login = logins.poll();
		if (login == null) {
			return;
		}
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					if (login[0] != null) {
						dialog._uid.setText(login[0]);
						dialog._pwd.setText(login[1]);
					}
					dialog._ok.doClick();
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		while (dialog.isShowing()) {
			pause(10);
		}
	}

	private void assertStored(File file, int puts) throws Exception {
		assertEquals(puts, service.getCalls("/rest/file/put"));
		File stored = null;
		for (File dir : storage.listFiles()) {
			if (new File(dir, file.getName()).isFile()) {
				stored = new File(dir, file.getName());
			}
		}
		assertNotNull("stored " + file.getName(), stored);
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(stored.toPath()));
	}

	private File file(String name, String content) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), content.getBytes("ISO-8859-1"));
		return f;
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
