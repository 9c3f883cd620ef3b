/*
 * Uploads a local file to the document service as a multipart POST, signing in either through a
 * signed upload URL cached in preferences or by sending the user's credentials with the file.
 * login() shows the sign-in dialog and reports through its return value: "x" to stop, an empty
 * string when upload() should post to the cached URL, or the typed password to send along with the
 * file. upload() returns an empty string on success or a message for the user, which run() shows
 * in a retry prompt. Calls share state through the user root preference keys .user, .uploadUrl,
 * .lCache and .oViewer, and through docTitle, which login() sets and upload() sends.
 */
package com.galdalix.docq;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.CharBuffer;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.json.JSONObject;

import com.galdalix.java6compat.Java6Compat;
import com.galdalix.scan2pdfimpl.controller.DocumentView;

/**
 * Runs login() and then upload() off the event thread; on failure it asks the user and retries by
 * running a fresh task in this thread, so whoever waits for this task waits for the retry too.
 */
public class UploadTask extends Thread {
    /** The document service; the system property docq.base.url points runs and tests elsewhere. */
    static final String BASE_URL = System.getProperty("docq.base.url", "https://docs-service.example");
	/**
	 * Used as a key prefix inside the user root preferences node, not as a child node path, e.g.
	 * "org.galdalix.docq.uploadUrl".
	 */
	public static final String PREFS_NODE = "org.galdalix.docq";

	/**
	 * Parent for the wait dialog and the retry prompts; only the JFrame constructor sets it, so it
	 * stays null otherwise, including in tasks built for a retry.
	 */
	private JFrame owner;

	private String filePath;
	/**
	 * Starts null; login() fills it from the file name or the sign-in dialog, and upload() sends
	 * it as the file's title.
	 */
	private String docTitle;
	private boolean fallback, started, deleteAfterUpload,openViewer;
	
	/**
	 * Set only by the first constructor; upload() asks it for the last saved file to delete and
	 * for the controller to refresh.
	 */
	private DocumentView scanJob=null;

	private File file;

	public UploadTask(String uploadPath,boolean fallback, boolean deleteAfterUpload,DocumentView scanJob) {
		// Double quotes are stripped from the path, so "scan.pdf" wrapped in quotes becomes
		// scan.pdf.
		filePath = uploadPath.replace("\"", "");
		this.fallback = fallback;
		this.deleteAfterUpload = deleteAfterUpload;
		this.scanJob=scanJob;
	}
	public UploadTask(String uploadPath,boolean fallback, boolean deleteAfterUpload) {
		filePath = uploadPath.replace("\"", "");
		this.fallback = fallback;
		this.deleteAfterUpload = deleteAfterUpload;
	}
	public UploadTask(String uploadPath,boolean fallback, boolean deleteAfterUpload,boolean openViewer) {
		filePath = uploadPath.replace("\"", "");
		this.fallback = fallback;
		this.deleteAfterUpload = deleteAfterUpload;
		this.openViewer=openViewer;
	}
	
	
	public UploadTask(String uploadPath,boolean fallback, boolean deleteAfterUpload, JFrame owner) {
		filePath = uploadPath.replace("\"", "");
		this.fallback = fallback;
		this.deleteAfterUpload = deleteAfterUpload;
		this.owner=owner;
	}
	/**
	 * Each character first picks one of three classes with equal chance, then a code within that
	 * class: 48 to 57 for digits, 97 to 122 for lower case, 65 to 90 for upper case. So each
	 * character is a digit with chance 1/3, not 10/62.
	 */
	private String randomString(int len) {
		char[] s = new char[len];
		int x = 65;
		int t = 0;

		for (int i = 0; i < len;) {
			t = (int) (Math.random() * 3);
			switch (t) {
			case 0:
				x = 48 + (int) (Math.random() * 10);
				break;
			case 1:
				x = 97 + (int) (Math.random() * 26);
				break;
			case 2:
				x = 65 + (int) (Math.random() * 26);
				break;
			}
			s[i++] = (char) x;
		}

		return new String(s);
	}

	/**
	 * A non-empty loginPWD posts the credentials with the file to /rest/file/put; an empty one
	 * posts to the signed URL that login() cached.
	 */
	public String upload(String loginPWD) {
		JDialog _wait = null;
		try {
			Preferences prefs = Preferences.userRoot();

			Boolean nologin = false;
			String u = prefs.get(PREFS_NODE + ".user", "");
			if (loginPWD.length() > 0)
				nologin = true;
			String loginPage = BASE_URL + "/rest/file/put";
			String uploadUrl = prefs.get(PREFS_NODE + ".uploadUrl", "");
			URL postURL;
			if (nologin)
				postURL = new URL(loginPage);
			else {
				try {
					postURL = new URL(uploadUrl);
				} catch (Exception ex) {
					// An empty or malformed cached URL ends the upload here, before any dialog
					// exists.
					return "Cached login no longer valid.";
				}
			}

			// Modeless, so it does not block this thread; every later return path disposes it.
			_wait = new JDialog(owner, "", Dialog.ModalityType.MODELESS);
			_wait.setTitle("DocQ OnRamp");
			URL url = this.getClass().getResource("/images/app_icon_onramp.png");
			_wait.setIconImage(Toolkit.getDefaultToolkit().createImage(url));
			_wait.setResizable(false);
			_wait.setLayout(new BorderLayout());
			Container c = _wait.getContentPane();

			JProgressBar prog = new JProgressBar();
			prog.setIndeterminate(true);

			URL url2 = this.getClass().getResource("/images/onramping_graphic.png");
			ImageIcon icon = new ImageIcon(url2);
			JLabel label = new JLabel(icon);
			label.setPreferredSize(new Dimension(315, 60));
			c.add(label, BorderLayout.NORTH);
			label.setVisible(true);

			JLabel j = new JLabel();
			j.setText("  Uploading to DocQ Account (" + prefs.get(PREFS_NODE + ".user", "") + ")...");
			c.add(j, BorderLayout.CENTER);

			prog.setOpaque(true);
			c.add(prog, BorderLayout.SOUTH);

			_wait.setSize(317, 125);
			_wait.setLocationRelativeTo(null);

			// A 40-character token sent with the file as UPLOAD_IDENTIFIER.
			String UPLOAD_IDENTIFIER = randomString(40);

			Reader response = null;

			MultipartPost post = new MultipartPost(postURL, true);
			_wait.setVisible(true);
			file = new File(filePath);
			
			// The check comes after the dialog is already visible, so the dialog is disposed
			// before returning.
			if (!file.isFile()) {
				_wait.dispose();
				return "Sorry, chosen file is inaccessible.";
			}

			post.addFile("file", file, docTitle);
			post.addField("UPLOAD_IDENTIFIER", UPLOAD_IDENTIFIER);
			post.addField("format", "json");

			String s = null;

			// Credentials go only with the direct post; the signed URL already carries signedUser
			// and signature.
			if (nologin) {
				post.addField("loginUsr", u);
				post.addField("loginPwd", loginPWD);
			}

			post.send();
			response = post.getResponse();
			String SharedLink = "";
			// One read() call takes at most 9000 characters of the reply.
			CharBuffer result = CharBuffer.allocate(9000);
			response.read(result);
			s = new String(result.array());
			JSONObject jo = new JSONObject("{result = 'fail';}");
			try {
				jo = new JSONObject(s);
			} catch (Exception ex) {
				_wait.dispose();
				return "Error";
			}

			// Any result containing "success" in any case counts, e.g. "Success"; the sharedFileId
			// then forms the viewer link.
			if (jo.getString("result").toLowerCase().indexOf("success") != -1) {
				String uid = jo.getString("sharedFileId");
				SharedLink = BASE_URL + "/app/viewer?id=" + uid;
				String oViewer = prefs.get(PREFS_NODE + ".oViewer", "");
				// With .oViewer empty, the viewer opens in the browser with "&ra" added, and the
				// 3000 ms pause keeps the wait dialog up in the meantime.
				if (oViewer.length() == 0) {
					Java6Compat.browse(URI.create(SharedLink + "&ra"));
					Thread.sleep(3000);
				}
				_wait.dispose();
				
				try{
					// The scan job's last saved file takes priority over the uploaded path; if
					// delete() fails now, deleteOnExit() has already queued the file for removal
					// when the JVM exits. Errors here are printed and do not change the result.
					if (deleteAfterUpload){
						if(scanJob.getLastSavedFile()!=null){
							scanJob.getLastSavedFile().deleteOnExit();
							if(!scanJob.getLastSavedFile().delete())
								System.out.println("File locked, cannot delete.");
						}
						else
							file.delete();
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				// Success returns "" whether or not the refresh throws.
				try {
					scanJob.getController().refresh();	
					return "";
				} catch (Exception ex) {
					return "";
				}
			} else {
				_wait.dispose();
				return "Error: "+jo.getString("message");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			if (_wait != null)
				_wait.dispose();
			return "Error";
		}
	}


	/**
	 * Returns "x" to stop, "" when upload() should use the cached signed URL, or the typed
	 * password when .lCache is set.
	 */
	public String login() {
		try {
			Preferences prefs = Preferences.userRoot();
			String uploadUrl = BASE_URL+"/rest/signed-url/get-extended";
			String lastCached = prefs.get(PREFS_NODE + ".uploadUrl", "");
			File file = null;
			URL postURL = null;
			Boolean nologin = false;
			// A fresh login is needed when .lCache is non-empty or no URL is cached; e.g. a stored
			// URL with an empty .lCache reuses that URL and sends no request.
			if (prefs.get(PREFS_NODE + ".lCache", "").length() > 0 || lastCached.length() < 1) {
				nologin = true;
			}
			if (!nologin) {
				try {
					postURL = new URL(lastCached);
				} catch (Exception ex) {
					nologin = true;
				}
			} else {
				try {
					postURL = new URL(uploadUrl);
				} catch (Exception ex) {
					return  "x";
				}
			}
			file = new File(filePath);

			if (docTitle == null || docTitle.length() == 0)
				docTitle = file.getName();

			// A title containing "ddpdf" is blanked, so the dialog gets an empty title.
			if (docTitle.indexOf("ddpdf") != -1)
				docTitle = "";
			
			Boolean showViewer=false;
			String oViewer = prefs.get(PREFS_NODE + ".oViewer", "");
			if (oViewer.length() == 0)
				showViewer = true;

			onRampDialog dlg = new onRampDialog(null, prefs.get(PREFS_NODE + ".user", ""), nologin, showViewer,docTitle,openViewer);
			dlg.setVisible(true);

			// The title from the dialog replaces the default and is what upload() sends.
			docTitle = dlg.getDocTitle();
			Reader response = null;

			if (nologin) {
				MultipartPost post = new MultipartPost(postURL, true);
				String s = null;

				// A UID and password that are both "x" abort the task with "x".
				if (dlg.getUID().compareTo("x") == 0 && dlg.getPWD().compareTo("x") == 0) {
					return "x";
				}

				// upload() sends the credentials with the user ID stored here.
				prefs.put(PREFS_NODE + ".user", dlg.getUID());
				// Requests a signed URL for /rest/file/put valid for 365 days, so later uploads
				// need no password.
				if (prefs.get(PREFS_NODE + ".lCache", "").length() == 0) {
					post.addField("loginUsr", dlg.getUID());
					post.addField("loginPwd", dlg.getPWD());
					post.addField("url", "/rest/file/put");
					post.addField("action", "GET");
					post.addField("days", "365");
					post.addField("format", "json");
					post.send();
					response = post.getResponse();
					CharBuffer result = CharBuffer.allocate(9000);
					response.read(result);
					s = new String(result.array());
					// If the reply does not parse, this default keeps result as fail, so the
					// failure branch below runs.
					JSONObject jo = new JSONObject("{result = 'fail';}");
					try {
						jo = new JSONObject(s);
					} catch (Exception ex) {
					}

					if (jo.getString("result").toLowerCase().indexOf("success") == -1) {
						// Clearing the URL forces a fresh login next time; answering Yes calls
						// login() again, which shows the dialog again.
						prefs.put(PREFS_NODE + ".uploadUrl", "");
						PromptDialog pd = new PromptDialog(owner, "DocQ Login Failed", "Login attempt failed. Try Again?",
								new String[] { "Yes", "No" });
						if (pd.getValue().toLowerCase().compareTo("yes") == 0)
							return login();
						else
							return "x";
					} else {
						// The stored URL is BASE_URL plus the returned path with signedUser,
						// extended=1, expiration and signature as query parameters, and upload()
						// posts to it unchanged.
						prefs.put(PREFS_NODE + ".uploadUrl", BASE_URL + jo.getString("url") + "?signedUser=" + jo.getString("user_id")
								+ "&extended=1&expiration=" + jo.getString("expiration") + "&signature="
								+ jo.getString("signature"));
						return "";						
					}
					
				} else {
					// Remember Login off: only the user ID is stored; the password goes straight
					// to upload().
					return dlg.getPWD();
				}
			} else {
				if (dlg.getUID().compareTo("x") == 0 && dlg.getPWD().compareTo("x") == 0) {
					return "x";
				}
				return "";
			}

		}catch (Exception ex) {
			ex.printStackTrace();
			return  "x";
		}
	}

	public void run() {
		try {
			Preferences prefs = Preferences.userRoot();
			JProgressBar prog = new JProgressBar();
			prog.setIndeterminate(true);

			URL url = this.getClass().getResource("/onramp.PNG");
			ImageIcon icon = new ImageIcon(url);
			JLabel label = new JLabel(icon);
			label.setPreferredSize(new Dimension(315, 60));
			
			File file = null;
			URL postURL = null;
			Boolean nologin = false;
			started = true;
			String loginPage = BASE_URL+"/rest/signed-url/get-extended";
			String loginPageNoLogin = BASE_URL+"/rest/file/put";
			String uploadUrl = prefs.get(PREFS_NODE + ".uploadUrl", "");
			String lastCached = uploadUrl;

			try {
				postURL = new URL(loginPage);
			} catch (Exception ex) {
				postURL = new URL(loginPage);
				nologin = true;
				postURL = null;
				fallback = true;
			}




			String loginPWD = login();
			
			// A return of "x" aborts the task without uploading.
			if(loginPWD.equals("x"))
				return;
			
			
			String uploadResponse = upload(loginPWD);
			
			// An empty response means success, so nothing more is done.
			if(uploadResponse.length()==0)
				return;
			
			// Any failed upload clears the cached URL, so the next login() requests a new one.
			prefs.put(PREFS_NODE + ".uploadUrl", "");
			
			System.out.println(uploadResponse);
			
			// The service's "failed to authenticate" text gets a login prompt; any other message
			// is shown with Try Again.
			if(uploadResponse.indexOf("failed to authenticate")!=-1){
				PromptDialog pd = new PromptDialog(owner, "DocQ Login Failed", "Login attempt failed. Try Again?",
						new String[] { "Yes", "No" });
				if (pd.getValue().toLowerCase().compareTo("yes") == 0) {
					// run() is called, not start(), so the retry runs in this thread; the new task
					// gets no owner, docTitle or openViewer, so login() takes the title from the
					// file name again.
					new UploadTask(filePath, true,
							deleteAfterUpload,scanJob).run();
				}			
				else
					return;		
			}else{
				PromptDialog pd = new PromptDialog(owner, "DocQ Upload Failed", uploadResponse+"\nTry Again?",
				new String[] { "Yes", "No" });
				if (pd.getValue().toLowerCase().compareTo("yes") == 0) {
					new UploadTask(filePath, true,
					deleteAfterUpload,scanJob).run();
				}else
					return;		
			}
		} catch (Exception ex) {
			// Errors end the task after the stack trace is printed; the caller gets no result.
			ex.printStackTrace();
		}
	}
}
