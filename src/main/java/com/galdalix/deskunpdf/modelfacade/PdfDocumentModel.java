/*
 * Holds one PDF source, either a file or an in-memory byte array, and opens it into a PDDocument
 * while tracking an open state, password needs and access permissions. The open state,
 * permissions, warnings, pending flag and preprocessing and OCR progress are combined into one
 * ConversionStatus for display. Preprocessing and OCR run as separate work tasks that share the
 * lock field with this class: tasks read and write the preprocessed, ocrProgress and ocrRequested
 * flags under it. Pages are flattened from the page tree into a list on first use. A file
 * signature taken on each open lets isModified detect later changes on disk.
 */
package com.galdalix.deskunpdf.modelfacade;

import com.galdalix.common.Credentials2;
import com.galdalix.common.app.ObjectCallback;
import com.galdalix.common.app.PromptDisplayer;
import com.galdalix.common.app.PromptRegistry;
import com.galdalix.common.app.TaskScheduler;
import com.galdalix.common.exception.DDException;
import com.galdalix.common.io.ReadOnlyFile;
import com.galdalix.common.util.HashUtil;
import com.galdalix.common.util.Utils;
import com.galdalix.progress.WorkTask;
import com.galdalix.stingray.ddpdf.AttributeStore;
import com.galdalix.stingray.ddpdf.PageDataStore;
import com.galdalix.stingray.ddpdf.PageSequence;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.ParamsReceiver;
import com.galdalix.stingray.jpod.PasswordCycler;
import com.galdalix.stingray.options.Credentials;
import com.galdalix.stingray.options.ObjectCache;

import de.intarsys.pdf.crypt.COSSecurityException;
import de.intarsys.pdf.crypt.IAccessPermissions;
import de.intarsys.pdf.crypt.PasswordProvider;
import de.intarsys.pdf.crypt.StandardAuthenticationHandler;
import de.intarsys.pdf.crypt.StandardSecurityHandler;
import de.intarsys.pdf.parser.COSLoadException;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDPage;
import de.intarsys.pdf.pd.PDPageNode;
import de.intarsys.pdf.pd.PDPageTree;
import de.intarsys.pdf.st.STDocument;
import de.intarsys.tools.locator.ByteArrayLocator;
import de.intarsys.tools.locator.FileLocator;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javolution.context.LocalContext;

public class PdfDocumentModel implements Credentials2 {
	/**
	 * Returns the model last bound with bindToCurrentThread in the caller's local context, or the
	 * reference's null default when none was bound.
	 */
	public static PdfDocumentModel current() {
		return (PdfDocumentModel) currentRef.get();
	}

	private static final LocalContext.Reference currentRef = new LocalContext.Reference(
			null);

	public static final int STATE_UNINITIALIZED = 0;
	public static final int STATE_INVALID = 1;
	public static final int STATE_OPENED = 3;
	public static final int STATE_NEEDS_PASSWORD = 4;
	public static final int STATE_CLOSED = 5;

	/**
	 * Indexed directly by the state value in getStateMessage.
	 */
	private static final String[] stateMessages = { "Not initialized",
			"Not a PDF document", "Bad credentials", "Opened",
			"Insufficient Priviledges", "Closed" };

	/** show the file name only */
	public static final int DISPLAY_NAME_FILE = 0;

	/** show the parent folder together with the file name */
	public static final int DISPLAY_NAME_PATH = 1;

	/**
	 * Folds the modification time and the length into a hash seeded with 23; the int result is
	 * widened to long. A missing file yields EMPTY_SIGNATURE.
	 */
	private static long computeSignature(File file) {
		if (file == null || !file.exists()) {
			return EMPTY_SIGNATURE;
		}
		int sig = 23;
		sig = HashUtil.combine(sig, file.lastModified());
		sig = HashUtil.combine(sig, file.length());
		return sig;
	}

	public static final long EMPTY_SIGNATURE = 0;

	/**
	 * Taken on each open attempt and compared by isModified.
	 */
	private long fingerprint = EMPTY_SIGNATURE;

	// guards the preprocessing and OCR state
	Object lock = new Object();

	/**
	 * Entry 0 is the main document returned by getDocument; later entries are added with
	 * addDocument or by reopening. The list also serves as the monitor for building the page list.
	 */
	private List documents = new ArrayList();

	private final PageDataStore renderState = new PageDataStore();

	private String errorMessage;
	private List warnings;
	private ReadOnlyFile file;
	private byte[] bytes;
	private AttributeStore cache = new AttributeStore();
	private boolean documentLoaded;
	private final ObjectCache options = new ObjectCache();
	/**
	 * Only read by getConversionStatus, where it turns PREPROCESSING or OPEN into
	 * CONVERSION_PENDING.
	 */
	private boolean pending = false;
	private List pages;

	/**
	 * These three flags are package-visible so the tasks can set them; they are read and written
	 * under lock.
	 */
	boolean preprocessed = false;
	private boolean ocrRunning = false;
	int ocrProgress = OCR_IDLE;
	boolean ocrRequested = false;

	/** OCR not started */
	public static final int OCR_IDLE = 0;

	/** OCR enqueued */
	public static final int OCR_QUEUED = 1;

	/** OCR completed */
	public static final int OCR_ACTIVE = 2;

	/** OCR cancelled or not wanted by the profile */
	public static final int OCR_DISABLED = 3;

	private int state = STATE_UNINITIALIZED;

	private int displayMode = DISPLAY_NAME_FILE;

	/**
	 * Set by readPermissions; only counts together with documentLoaded while the state is
	 * STATE_OPENED.
	 */
	private boolean permitted;

	/** Labels of the prompts already shown for this document. */
	private final Set shownPrompts = new HashSet();

	public PdfDocumentModel(ReadOnlyFile file) {
		this.file = file;
		initProvider();
	}

	public PdfDocumentModel(byte[] bytes) {
		this.bytes = bytes;
		initProvider();
	}

	/**
	 * Installs a PasswordCycler as the thread-local password provider only when none is present;
	 * authenticate later casts the provider to that type.
	 */
	private void initProvider() {
		PasswordCycler provider = (PasswordCycler) PasswordProvider.get();
		if (provider == null) {
			PasswordProvider.setThreadLocal(new PasswordCycler());
		}
	}

	public final void applyCredentials(Credentials credentials) {
	}

	/**
	 * A close that fails does not stop the others, and the list is emptied afterwards, so
	 * getDocument then returns null.
	 */
	public final void closeDocuments() {
		for (int i = 0; i < documents.size(); i++) {
			PDDocument doc = (PDDocument) documents.get(i);
			try {
				doc.close();
			} catch (IOException e) {
				// dont care
			}
		}
		Utils.clearList(documents);
	}

	/**
	 * A null author and an empty one both come back as "Unknown".
	 */
	public final String getAuthor() {
		String author = null;
		PDDocument doc = getDocument();
		if (doc != null) {
			author = doc.getAuthor();
		}
		if (author == null) {
			author = "";
		}
		if (Utils.isEmpty(author)) {
			author = "Unknown";
		}
		return author;
	}

	public final long getFingerprint() {
		return fingerprint;
	}

	public final String getErrorMessage() {
		return errorMessage;
	}

	public List getWarnings() {
		return warnings;
	}

	public void setWarnings(List warnings) {
		this.warnings = warnings;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public final File getFile() {
		return file;
	}

	/**
	 * Checks run in order, so warnings outrank OCR: an opened, permitted document with one warning
	 * reports CONVERTED_WITH_ERRORS even while OCR is queued. Without warnings, an OCR_QUEUED
	 * document reports OCRING whether or not preprocessing is done.
	 */
	public ConversionStatus getConversionStatus() {
		if (getState() == STATE_UNINITIALIZED) {
			if (pending) {
				return ConversionStatus.CONVERSION_PENDING;
			} else {
				return ConversionStatus.PREPROCESSING;
			}
		}
		if (getState() == STATE_NEEDS_PASSWORD) {
			return ConversionStatus.NEEDS_PASSWORD;
		}
		if (getState() == STATE_OPENED) {
			if (!isPermitted()) {
				return ConversionStatus.NEEDS_PASSWORD;
			}
			if (warnings != null && warnings.size() > 0) {
				return ConversionStatus.CONVERTED_WITH_ERRORS;
			}
			if (!isPreprocessed()) {
				if (getOcrProgress() == OCR_QUEUED) {
					return ConversionStatus.OCRING;
				}
				if (pending) {
					return ConversionStatus.CONVERSION_PENDING;
				} else {
					return ConversionStatus.PREPROCESSING;
				}
			} else {
				if (getOcrProgress() == OCR_QUEUED) {
					return ConversionStatus.OCRING;
				}
				if (pending) {
					return ConversionStatus.CONVERSION_PENDING;
				} else {
					return ConversionStatus.OPEN;
				}
			}
		}
		if (getState() == STATE_INVALID) {
			return ConversionStatus.CONVERSION_NOT_POSSIBLE;
		}
		return ConversionStatus.CONVERSION_NOT_POSSIBLE;
	}

	public final ObjectCache getOptions() {
		return options;
	}

	@Override
	public final String getDisplayName() {
		// In path mode it is the parent folder name, the separator and
		// the file name, e.g. reports/a.pdf. If the parent name is empty, as for a root folder,
		// the absolute path is used.
		if (this.file == null) {
			// A byte-array model has no file, so it is shown under a fixed label.
			return "<memory>";
		}
		if (getDisplayMode() == DISPLAY_NAME_PATH) {
			File parent = this.file.getParentFile();
			String name = (parent == null) ? "" : parent.getName();
			return (name.length() == 0) ? this.file.getAbsolutePath() : name
					+ File.separator + this.file.getName();
		} else {
			return this.file.getName();
		}
	}

	/**
	 * Yields 0 before a document is opened; both task constructors capture this value.
	 */
	public final int getPageCount() {
		PDDocument document = getDocument();
		return document == null ? 0 : document.getPageTree().getCount();
	}

	/**
	 * Goes through getPages, so a document must already be open.
	 */
	public final Dimension getPageSize(int page) {
		PageSequence ps = (PageSequence) getPages().get(page);
		return ps.getCachedSize();
	}

	public final boolean isPasswordPending() {
		return state == STATE_NEEDS_PASSWORD;
	}

	/**
	 * An opened document counts as permitted only after readPermissions has run and granted
	 * access.
	 */
	public final boolean isPermitted() {
		if (isPasswordPending()) {
			return false;
		}
		if (state == STATE_OPENED) {
			return documentLoaded && permitted;
		} else {
			return false;
		}
	}

	/**
	 * True while a password is awaited, or when the document opened but its permissions were
	 * refused.
	 */
	public final boolean isLocked() {
		return isPasswordPending()
				|| (getState() == STATE_OPENED && !isPermitted());
	}

	public final PDDocument getDocument() {
		return documents.size() == 0 ? null : (PDDocument) documents.get(0);
	}

	public final void addDocument(PDDocument doc) {
		documents.add(doc);
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final int getPageStatus(int page) {
		PageSequence ps = (PageSequence) getPages().get(page);
		return ps.getMode();
	}

	public final String getStateMessage() {
		return stateMessages[state];
	}

	public final int getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(int mode) {
		this.displayMode = mode;
	}

	/**
	 * Hands the parameters to each cached entry that is a ParamsReceiver; other entries are left
	 * unchanged.
	 */
	public void applyParams(ConversionParams params) {
		String[] keys = getCache().keys();
		for (int i = 0; i < keys.length; ++i) {
			Object ent = getCache().get(keys[i]);
			if (ent instanceof ParamsReceiver) {
				ParamsReceiver rcv = (ParamsReceiver) ent;
				rcv.accept(params);
			}
		}
	}

	@Override
	public String toString() {
		return getDisplayName();
	}

	/**
	 * The password is put first in the provider's list. A document still waiting for a password is
	 * opened again; an open one has its security handler authenticated again with default
	 * authentication switched off, and its permissions are read anew.
	 */
	public void authenticate(String password) {
		PasswordCycler provider = (PasswordCycler) PasswordProvider.get();
		provider.promotePassword(password);
		if (state == STATE_NEEDS_PASSWORD) {
			open(null);
		} else {
			PDDocument document = getDocument();
			if (document == null) {
				return;
			}
			STDocument cosDoc = document.cosGetDoc().stGetDoc();
			StandardSecurityHandler handler = (StandardSecurityHandler) cosDoc
					.getReadSecurityHandler().getSecurityHandler();
			try {
				((StandardAuthenticationHandler) handler
						.getAuthenticationHandler())
						.setUseDefaultAuthentication(false);
				handler.authenticate();
				readPermissions(document);
			} catch (COSSecurityException e) {
				// wrong password: keep the current permissions
			}
		}
	}

	/**
	 * Recurses depth first, so nested page-tree nodes appear in document order in one flat list.
	 */
	private void collectPages(PDPageTree tree) {
		List kids = tree.getKids();
		for (int i = 0; i < kids.size(); i++) {
			PDPageNode node = (PDPageNode) kids.get(i);
			if (node.isPage()) {
				pages.add(new PageSequence((PDPage) node, this));
			} else {
				collectPages((PDPageTree) node);
			}
		}
	}

	/**
	 * Example: a document that allows copying and extracting but not modifying counts as
	 * permitted; one that forbids copying never does.
	 */
	private void readPermissions(PDDocument pddoc) {
		IAccessPermissions access = pddoc.getAccessPermissions();
		permitted = access.mayCopy()
				&& (access.mayModify() || access.mayExtract());
		documentLoaded = true;
	}

	public final synchronized boolean isEmpty() {
		return documents.size() == 0;
	}

	public boolean requiresPassword() {
		return state == STATE_NEEDS_PASSWORD;
	}

	/**
	 * Returns early only for an opened, permitted document; a password-pending or unpermitted one
	 * is tried again, and an invalid one raises an exception.
	 */
	public final void open(PromptRegistry prompts) {
		if (state == STATE_OPENED && isPermitted()) {
			return;
		}
		if (state == STATE_INVALID) {
			throw new IllegalStateException(getStateMessage());
		}
		// The finally block writes newState even if taking the fingerprint or reading permissions
		// throws.
		int newState = state;
		try {
			fingerprint = computeSignature(file);
			PDDocument pddoc = null;
			try {
				if (file != null) {
					pddoc = PDDocument.createFromLocator(new FileLocator(file));
				} else {
					pddoc = PDDocument.createFromLocator(new ByteArrayLocator(
							bytes, "<memory>", "pdf"));
				}
				// Adding the document and marking it opened happen under this model's monitor, the
				// same one isEmpty and resetOcr take.
				synchronized (this) {
					documents.add(pddoc);
					newState = STATE_OPENED;
				}
			} catch (Exception ex) {
				newState = STATE_INVALID;
				String name = (file != null) ? file.getName() : "<memory>";
				// A password failure is detected from a COSSecurityException cause whose message
				// mentions a missing or wrong password, ignoring case; it sets
				// STATE_NEEDS_PASSWORD and leaves errorMessage unset.
				if (ex.getCause() instanceof COSSecurityException
						&& (ex.getMessage().toLowerCase()
								.contains("password missing") || ex
								.getMessage().toLowerCase()
								.contains("wrong password"))) {
					newState = STATE_NEEDS_PASSWORD;
				} else if (ex instanceof COSLoadException) {
					String msg = ex.getMessage();
					if (msg != null && msg.toLowerCase().contains("file format")) {
						errorMessage = name
								+ " is not a valid PDF document and will not be opened.";
					} else {
						errorMessage = name
								+ " is either invalid or corrupt and will not be opened.";
					}
				} else if (file != null && !file.exists()) {
					errorMessage = name
							+ " does not exist and will not be opened.";
				} else if (file != null && file.isDirectory()) {
					errorMessage = name
							+ " is a folder, not a file, and will not be opened.";
				} else {
					errorMessage = "There was an error opening "
							+ name + ".";
				}
			}
			if (pddoc != null) {
				if (newState == STATE_OPENED) {
					readPermissions(pddoc);
				}
			}
		} finally {
			state = newState;
		}
		// Asks for a password through the registry, but only if the caller passed one that has the
		// "PDFPassword" prompt registered.
		if (isLocked()) {
			if (prompts != null && prompts.isRegistered("PDFPassword")) {
				prompts.ask("PDFPassword", true);
			}
		}
	}

	/**
	 * Returns null once preprocessing has completed, so a document is preprocessed at most once.
	 */
	public WorkTask createPreprocessTask(String profile,
			PromptRegistry registry, PromptDisplayer showNextStep,
			TaskScheduler scheduler, ObjectCallback callback) {
		synchronized (lock) {
			if (preprocessed) {
				return null;
			}
			return new PreprocessTask(this, profile, registry, showNextStep,
					callback);
		}
	}

	/**
	 * Needs a finished preprocessing pass, no running OCR, an unlocked document and ocrProgress at
	 * OCR_IDLE or OCR_DISABLED. Setting OCR_QUEUED before returning makes a second call return
	 * null until resetOcr runs.
	 */
	public final WorkTask createOcrTask(String profile,
			PromptRegistry registry, PromptDisplayer showNextStep,
			TaskScheduler scheduler, ObjectCallback callback) {
		synchronized (lock) {
			if (!preprocessed || ocrRunning) {
				return null;
			}
		}
		synchronized (this) {
			synchronized (lock) {
				if (isLocked() || ocrProgress != OCR_IDLE
						&& ocrProgress != OCR_DISABLED) {
					return null;
				}
				ocrProgress = OCR_QUEUED;
				return new OcrTask(this, profile, registry, showNextStep,
						callback);
			}
		}
	}

	public final int getOcrProgress() {
		synchronized (lock) {
			return ocrProgress;
		}
	}

	public final boolean isOcrRunning() {
		synchronized (lock) {
			return ocrRunning;
		}
	}

	/**
	 * OcrTask.execute reads this flag and, instead of processing the next page, resets the OCR
	 * state and finishes.
	 */
	public final void requestOcr() {
		synchronized (lock) {
			ocrRequested = true;
		}
	}

	final void setOcrRunning(boolean running) {
		synchronized (lock) {
			ocrRunning = running;
		}
	}

	public final boolean isPreprocessed() {
		synchronized (lock) {
			return preprocessed;
		}
	}

	/**
	 * Built once on first call under the documents monitor; this needs an opened document, as
	 * getDocument must not return null.
	 */
	final List getPages() {
		synchronized (documents) {
			if (pages == null) {
				pages = new ArrayList();
				collectPages(getDocument().getPageTree());
			}
			return pages;
		}
	}

	/**
	 * Takes this model's monitor, then lock. Each page is cut back with keepFirstPage, every
	 * document after the first is closed and dropped, OCR returns to OCR_IDLE and the stored OCR
	 * render entry is removed. A close failure is rethrown as a DDException.
	 */
	public final synchronized void resetOcr() {
		synchronized (lock) {
			List known = getPages();
			for (int i = 0; i < known.size(); ++i) {
				PageSequence page = (PageSequence) known.get(i);
				page.keepFirstPage();
			}
			try {
				if (documents.size() > 1) {
					for (int i = 1; i < documents.size(); ++i) {
						((PDDocument) documents.get(i)).close();
					}
					PDDocument main = (PDDocument) documents.get(0);
					documents.clear();
					documents.add(main);
				}
				ocrProgress = OCR_IDLE;
				ocrRunning = false;
				renderState.remove("app.stingray.ocrimpl");
			} catch (IOException ex) {
				throw new DDException(5, ex);
			}
		}
	}

	public final Set getShownPrompts() {
		return shownPrompts;
	}

	/**
	 * True once opening was tried, whether it succeeded or not, except while a password is awaited:
	 * the pages can be read only after it.
	 */
	public final boolean isLoaded() {
		return state != STATE_UNINITIALIZED && state != STATE_NEEDS_PASSWORD;
	}

	/**
	 * True when the document can not be converted at all (not a valid or not an opened PDF).
	 */
	public final boolean isConversionBlocked() {
		return getConversionStatus() == ConversionStatus.CONVERSION_NOT_POSSIBLE;
	}

	/**
	 * Makes current() return this model within the caller's local context.
	 */
	public final void bindToCurrentThread() {
		currentRef.set(this);
	}

	final PageDataStore getPageRenderer() {
		synchronized (lock) {
			return renderState;
		}
	}

	public final AttributeStore getCache() {
		return cache;
	}

	/**
	 * Tasks and render jobs use this absolute path as their name and id.
	 */
	@Override
	public final String getId() {
		return file.getAbsolutePath();
	}

	/**
	 * False when there is no file or it has been deleted; otherwise true when its time or length
	 * differs from the last open.
	 */
	public final boolean isModified() {
		if (file == null || !file.exists()) {
			return false;
		}
		return fingerprint != computeSignature(file);
	}
}
