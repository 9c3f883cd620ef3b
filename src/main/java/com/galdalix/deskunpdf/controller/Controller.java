package com.galdalix.deskunpdf.controller;

import com.galdalix.activation.ActivationManager;
import com.galdalix.common.Credentials2;
import com.galdalix.common.app.AppInfo;
import com.galdalix.common.app.ErrorHandler;
import com.galdalix.common.app.MessageDialog;
import com.galdalix.common.app.ObjectCallback;
import com.galdalix.common.app.ProductInfo;
import com.galdalix.common.app.PromptRegistry;
import com.galdalix.common.app.SuppressedErrorAndWarnings;
import com.galdalix.common.exception.DDException;
import com.galdalix.common.io.ReadOnlyFile;
import com.galdalix.common.log.Logger;
import com.galdalix.common.os.OSAppPreferences;
import com.galdalix.common.os.OSNative;
import com.galdalix.common.serial.Snapshot;
import com.galdalix.common.util.AppSettings;
import com.galdalix.common.util.HttpPostClient;

import com.galdalix.common.util.ThreadLists;
import com.galdalix.common.util.Utils;
import com.galdalix.controller.BaseController;
import com.galdalix.controller.IActions;
import com.galdalix.controller.Invocable;
import com.galdalix.controller.StartupInvocable;
import com.galdalix.controller.Ui;
import com.galdalix.controller.filename.FilenameCallbackBase;
import com.galdalix.deskunpdf.modelfacade.ConversionJob;
import com.galdalix.deskunpdf.modelfacade.ConversionStatus;
import com.galdalix.deskunpdf.modelfacade.DeskModel;
import com.galdalix.deskunpdf.modelfacade.PageConverter;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.deskunpdf.modelfacade.RenderJob;
import com.galdalix.items.CacheEntry;
import com.galdalix.items.CacheRequest;
import com.galdalix.items.ImageCache;
import com.galdalix.items.ItemModel;
import com.galdalix.items.ItemModels;
import com.galdalix.progress.ConvertibleDocument;
import com.galdalix.progress.ErrorRecord;
import com.galdalix.progress.LabeledRunnable;
import com.galdalix.progress.ModalRunner;
import com.galdalix.progress.SimpleTask;
import com.galdalix.progress.TaskBinding;
import com.galdalix.progress.TaskHost;
import com.galdalix.progress.WorkPool;
import com.galdalix.progress.WorkQueue;
import com.galdalix.progress.WorkTask;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.ConversionStep;
import com.galdalix.stingray.docrender.OutputSink;
import com.galdalix.stingray.docrender.PageOutputFiles;
import com.galdalix.stingray.docrender.RenderFactory;
import com.galdalix.stingray.docrender.RenderOptions;
import com.galdalix.stingray.options.Credentials;
import com.galdalix.stingray.options.FileConversionLimits;
import com.galdalix.stingray.options.GlobalOptions;
import com.galdalix.stingray.options.GlobalOptions.PageDisplayUnit;
import com.galdalix.stingray.options.ObjectCache;
import com.galdalix.stingray.options.PageSelection;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import javolution.context.LocalContext;

/**
 * Handler for all actions.
 */
public class Controller extends BaseController implements ErrorHandler {
 
	boolean dirty = false;
	/**
	 * When set, ConversionCompletionTask opens a converted file even after a batch of several.
	 */
	boolean launchPending = false;
	/**
	 * Reported once for every file refused because fifty documents are already counted.
	 */
	private static final ErrorRecord FIFTY_DOCUMENT_LIMIT = new ErrorRecord(
		2, 
		"FiftyDocumentLimit",
		"Open Document Limit Reached", 
		"deskUNPDF Professional cannot open more than fifty files at a time.\u2020 " +
		"Your first fifty documents are now open.  " +
		"For information on our deskUNPDF bulk PDF converter visit examplesoft.example.",
		null);
	
	/**
	 * SHORT_DELAY is used for the auto-refresh after a snapshot change and LONG_DELAY for the
	 * deferred task; MEDIUM_DELAY has the same value as SHORT_DELAY.
	 */
	private static final int SHORT_DELAY = 250;
	private static final int LONG_DELAY = 1000;
	private static final int MEDIUM_DELAY = 250;
	
	private static final String TOP_MARGIN_KEY = "PPI_TopMargin";
	private static final String BOTTOM_MARGIN_KEY = "PPI_BottomMargin";
	/**
	 * Built once when the class is initialised, so the activation code and build values in this
	 * query are the ones current at that moment; a later activation does not change it.
	 */
	private static final String VERSION_QUERY = "?DDMAJ=" + Utils.urlEncode(String.valueOf(AppInfo.majorVersion))
		+ "&DDMIN=" + Utils.urlEncode(String.valueOf(AppInfo.minorVersion)) 
		+ "&DDTYPE=" + Utils.urlEncode(String.valueOf(AppInfo.buildType))
		+ "&ACT=" + Utils.urlEncode(ActivationManager.getActivationText())
		+ "&BUILD=" + Utils.urlEncode(AppInfo.build)
		+ "&PARTNER=" + Utils.urlEncode(String.valueOf(AppInfo.partner));
	
	// Prompts which might be recorded in options
	private PromptRegistry prompts = new PromptRegistry();
	
	// Whether we are running headless
	boolean headless;

	private boolean standardOverride = false;
	
	WorkQueue workQueue;
	private WorkPool workPool;
	PdfDocumentModel currentDocument = null;
	private String currentProfile;
	private Snapshot lastSnapshot;
	String documentLabel = "document";

	private String detailPaneAction;
	private int viewMode = 0;
	
	/**
	 * Plain HashSets. Only getOpenDocuments locks openDocuments; every other read and write of
	 * these sets runs without a lock.
	 */
	private Set selectedDocuments = new HashSet();
	private Set openDocuments = new HashSet();
	
	ConversionPanel conversionPanel;	
	ControllerComponents components;
	ImageCache imageCache;
	private Runnable refreshRunnable;
	private Runnable deferredRunnable;
	private boolean conversionEnabled = true;

	private boolean shuttingDown;
	private ObjectCallback resultCallback;
	private ObjectCache sessionCache = new ObjectCache();

    /**
     * Creates a new instance. No UI is active until attach(components) is
     * called.
     * 
     * @param headless1 whether running in headless mode
     */
    public Controller(boolean headless1) {
    	this.headless = headless1;
    	// Runs before any UI exists. It reads isStandard() to pick the detail-pane action name, so
    	// standardOverride is always false at that point.
    	registerActions();    	
        
        if (!headless1) {
        	DeskModel.migrateCacheDirectory();
        	DeskModel.loadGlobalOptions();
        	DeskModel.loadProfiles();
            DeskModel.cleanTempFiles();
        }
        
        DeskModel.resetLogging();
        
        // Profile changes are committed here only in Professional edition; selectProfile commits
        // them in both editions.
        if (isProfessional()) {
        	DeskModel.saveProfiles();
        }

        refreshRunnable = new CloseDialogTask(this);
        deferredRunnable = new ExitTask(this);
        resultCallback = new ResultForwarder(this);
    }
    
    /**
     * Attaches this controller instance to the passed-in
     * components. This method must be called in order for UI
     * functionality to be enabled.
     * 
     * @param components1 the components to attach to
     */
    public final void attach(ControllerComponents components1) {
        this.components = components1;

        setUi(components.getMainController());
        
        conversionPanel = components.getConversionView();
        // Must run before selectProfile below, because refreshActions and the conversion code read
        // workQueue and conversionPanel.
        workQueue = new WorkQueue(1, components.getNotifier());
        workPool = new WorkPool(this);
        
        components.getActions().setChecked("autorefresh", true);
        // When the stored unit equals the current one, this call only syncs the inches/centimeters
        // check marks and saves nothing.
        setPageDisplayUnit(getGlobalOptions().getPageDisplayUnit());
        
        // currentProfile is still null here, so this first call always switches profiles and saves
        // the global options.
        selectProfile(getGlobalOptions().getDefaultProfile());
        
        imageCache = new ImageCache(getGlobalOptions()
			.getMaxInternalImageCacheSizeInBytes(), new PageImageMatcher(), components.getNotifier());

        OCRImagePagesQuery query = new OCRImagePagesQuery(this, components);
        prompts.register(query);
        
        PromptableAction buyOcr = new PromptableAction(
        	getUi(), "OCRBuyAddOn", "OCR Document", 
        	"The PDF document has one or more pages which contain no text\n" +
        	"and you don't have the OCR add-on module.\n\n" +
        	"Would you like information about purchasing this module?", 
        	new BuyOcrHelpListener(this), true);
        prompts.register(buyOcr);
       
        PromptableAction disablePreview = new PromptableAction(
            	getUi(), "DisablePreviewIfMoreThan10DocsOpen", "Remove Preview Pane?",
            	"You have ten or more documents open. Removing the preview pane is highly recommended in order to save memory and increase performance.\n\nWould you like to disable preview mode? (You can always turn in back on via the View Menu.)",
            	false);
        prompts.register(disablePreview);

        PromptableAction uninstall = new PromptableAction(
            	getUi(), "UninstallUNPDF3", "Uninstall Old deskUNPDF?",
            	"Previous deskUNPDF Detected\n\nIt is highly recommended that you uninstall this version. Run the uninstaller?",
            	false);
        prompts.register(uninstall);
        
        // Runs after the prompts are registered, because uninstallOldVersion asks the
        // "UninstallUNPDF3" prompt.
        firstRunCheck(); 
       
        refreshActions();
    }
    
    /**
     * Returns whether this user has a limited-entitlement license.
     * 
     * @return whether this user has a limited-entitlement license
     */
    final public boolean isLimitedEntitlement() {
		return AppInfo.entitlement == 1;
	}
    
	/**
	 * Returns whether this build is a beta build.
	 */
	public final boolean isBeta() {
		// Bit 0x4000 of the activation feature flags marks a beta build.
		return (ActivationManager.getProductType() & 0x4000) != 0;
	}	

	/**
	 * Returns whether we are in Standard Edition.
     * 
	 * @return  whether we are in Standard Edition.
	 */
	final public boolean isStandard() {
		// Standard unless bit 0x2000 is set; standardOverride forces Standard whatever the flags
		// say.
		return standardOverride 
			||
			((ActivationManager.getProductType() & 0x2000) == 0);
	}
	
	/**
	 * Returns whether special feature 4096 is granted.
	 * 
     * @return whether special feature 4096 is granted.
	 */
	static public boolean hasFeature4096() {
		return (ActivationManager.getProductType() & 0x1000) != 0;
	}
	
	/**
	 * Returns name of the current product edition.
     * 
	 * @return name of the current product edition
	 */
	public final String getEditionName() {
		String s = "";
		if (isStandard()) {
			s = "Standard";
		} else if (isProfessional()) {
			s = "Professional";
		}
		
		if (isBeta()) {
			s += " Beta";
		}
		
		return s;
	}
	
	public final void setStandardOverride(boolean value) {
		standardOverride = value;
	}
	
	/**
	 * Returns whether we are in Professional Edition.
     * 
	 * @return  whether we are in Professional Edition.
	 */
	final public boolean isProfessional() {
		return !isStandard();
	}
	
	final public void setConversionEnabled(boolean value) {
		conversionEnabled = value;
	}
	
	final public boolean isConversionAllowed() {
		// With a limited-entitlement license, conversion also needs a licensed OCR module,
		// whatever the other checks return.
		if (isLimitedEntitlement()) {
			if (!DeskModel.isOcrActive()) {
				return false;
			}
		}
		
		return conversionEnabled 
			&& DeskModel.isOcrEnabled()
			&& !DeskModel.isOcrModuleDisabled();
	}
	
	final public boolean isOcrActive() {
		return DeskModel.isOcrActive();
	}
	
	final public boolean isOcrUsable() {
		return DeskModel.isOcrUsable();
	}
	
	final public boolean isOcrReady() {
		return DeskModel.isOcrReady();
	}
	
	final public boolean isOcrEnabledForUser() {
		if ((isLimitedEntitlement() 
			|| 
			hasFeature4096())
			&& !DeskModel.isOcrActive()) {
			return false;
		}
		return DeskModel.isOcrEnabled();
	}
	
	final public boolean isOcrUnlocked() {
		if (DeskModel.isOcrUsable()) {
			return true;
		}
		
		return ActivationManager.isOcrAllowed();
	}
	
	final public boolean canOpenUnlimitedFiles() {
		// 0x400 equals 1024, so this tests that single bit. standardOverride always denies
		// unlimited files.
		return (!standardOverride
			&&
			(ActivationManager.getProductType() & 0x400) == 1024);
	}
	
	/**
	 * Standard edition works on one document at a time, so the window shows a single document
	 * and no files pane.
	 */
	public final boolean isSingleDocumentMode() {
		return isStandard();
	}

	/**
	 * Conversion profiles (the Profile menu and the profile combo) belong to Professional edition.
	 */
	public final boolean hasProfiles() {
		return isProfessional();
	}

	/**
	 * Whether the product is paid for; otherwise the toolbar offers the purchase button.
	 */
	public final boolean isPurchased() {
		return isActivated();
	}

	/**
	 * Beta builds offer the issue-report button on the toolbar.
	 */
	public final boolean isIssueReportingEnabled() {
		return isBeta();
	}

	/**
	 * Whether the program runs without a window system. Main then hands the command line to the
	 * batch converter, which reports in the terminal.
	 */
	public static boolean isConsoleMode() {
		return GraphicsEnvironment.isHeadless();
	}

	/**
	 * Whether the frame icons are left out (system property app.skipFrameIcons=true).
	 */
	public static boolean skipFrameIcons() {
		return Boolean.getBoolean("app.skipFrameIcons");
	}

	/**
	 * Whether the viewer shows a page.
	 */
	public final boolean isPreviewLoaded() {
		return getCurrentPage() >= 0;
	}

	@Override
	public final boolean isPro() {
		return isProfessional();
	}

	/**
	 * Whether Professional-only output types are offered (not in Standard edition).
	 */
	@Override
	public final boolean isTrialMode() {
		return isNotStandard();
	}

	/**
	 * Several files may be handed over at once only where more than one may be open.
	 */
	@Override
	public final boolean isBusy() {
		return isNotStandard();
	}

	/**
	 * Folders may be opened (expanded to their PDF files) only in Professional edition.
	 */
	@Override
	public final boolean isReady() {
		return isProfessional();
	}

	/**
	 * Runs r on the UI thread and returns when it has run.
	 */
	@Override
	public final void runOnUi(Runnable r) {
		getUi().post(r);
	}

	/**
	 * Returns a value relating to the license type of this user.
	 * 
	 * @return the value relating to the license type of this user.
	 */
	public final int getLicenseLevel() {
		// Order matters: beta and limited entitlement return 1 before activation is checked. Level
		// 2 means not activated. Level 3 means conversion is allowed but OCR is neither unlocked
		// nor purchased. startConversion limits every level other than 1.
		if (isBeta()) {
			return 1;
		} else if (isLimitedEntitlement()) {
			return 1;
		} else if (!isActivated()) {
			return 2;
		} else if (isConversionAllowed() && !isOcrUnlocked()) {
			return 3;
		} else {
			return 1;
		}
	}

	/**
	 * Applies the given password to the given document.
	 */
	final public void applyPassword(PdfDocumentModel model, String password) {
		if (!model.isLocked()) {
			return;
		}

		// Read before authenticate, which may change the model's state, so the decision below
		// depends on the state before the password was tried.
		boolean wasPasswordRequired = model.requiresPassword(); 
		
		if (model.isLocked()) {
			model.authenticate(password);
			
			// The password opened a document that needed one, so initialize it now.
			if (wasPasswordRequired && model.getState() == 3) {
				initDocumentAsync(model);
			}
			
			components.getDocumentView().updateDocumentStatus();
			components.getDocumentView().updatePasswordArea();
			refreshOcr();			
		}

		updateStatus(model);
	}

	/**
	 * Whether the application is in the process of shutting down.
	 */
	public final synchronized boolean isShuttingDown() {
		return shuttingDown;
	}
	
	/**  
	 * Returns all documents which are open in this session.
	 * 
	 * @return Returns all documents which are open in this session.
	 */
	public final PdfDocumentModel[] getOpenDocuments() {
		synchronized(openDocuments) {
			return toDocumentArray(openDocuments);		
		}
	}
	
	/**
	 * Waits for the given document to finish loading.
	 * 
	 * @param doc
	 */
	public final void preloadDocument(final PdfDocumentModel doc) {
		getUi().post(new RefreshPageTask(this, doc));
		
		// Blocks the calling thread, polling every 100 ms until the document is loaded and its OCR
		// state is no longer 1, or until shutdown begins.
		while ((!doc.isLoaded() || doc.getOcrProgress() == 1)
			&&
			!isShuttingDown()) {
			Utils.sleep(100L);
		}
	}

	/**
	 * Returns a list of items which are currently selected.
	 * 
	 * @return  Returns a list of items which are currently selected.
	 */
	public final PdfDocumentModel[] getSelectedDocuments() {
		return toDocumentArray(selectedDocuments);	
	}
	
	/**  
	 * Returns whether the product has been activated on this
	 * machine.
	 */
	public final boolean isActivated() {
		return ActivationManager.isActivated();
	}
	
	/**
	 * Schedules the deferred task after a long delay.
	 */
	public final void scheduleRefresh() {
		postDelayedRunnable(deferredRunnable, LONG_DELAY);
	}
	
	/**
	 * Returns an array of names of profiles which are known
	 * with this product in the current environment.
	 */
	public final String[] getProfileNames() {
		try {
			return DeskModel.getProfileNames();
		} catch(RuntimeException re) {
			handle(re);
			return null;
		}	
	}
	
	/**
	 * Opens the chooser dialog.
	 */
	public final void openFileFilterDialog() {
		openFiles(getUi().chooseFiles(DeskModel.pdfFileFilters));
	}

	/**
	 * Opens the given files. If all or any are already open, these files will not
	 * be opened again but they will be returned and selected like the newly-opened
	 * files.
	 */
	public final PdfDocumentModel[] openFilesInternal(
		File[] files, 
		int source,
		boolean progressOnly) {
		
		if (OSNative.isUnderWindowsTerminalServices()
			&&
			!isBeta()
			&&
			!isLimitedEntitlement()
			&&
			!hasFeature4096()) {
			getUi().showMessageDialog(2, AppInfo.appName, 
				"Sorry, this version of deskUNPDF is not licensed for use on Terminal Services.\n" +
				"Special licensing can be obtained by contacting Examplesoft Enterprise Sales at 1-555-010-0100 " +
				"or on the web at www.examplesoft.example.");
			return new PdfDocumentModel[0];
		}
		
		// Standard edition keeps only the first file and drops the rest after showing the message.
		if (files.length > 1
			&&
			!isNotStandard()) {
			getUi().showMessageDialog(2, AppInfo.appName,
				"This version of deskUNPDF only allows one open file at a time.\n" +
				"Upgrading to deskUNPDF Professional will allow you to open several files at once.");
			files = new File[] { files[0] };
		}
		
		// Remember which documents are already open.
		PdfDocumentModel[] openDocuments = getOpenDocuments();
		
		try
		{
			List openedDocuments = new ArrayList();
			List passwordProtectedDocuments = new ArrayList();	
	
			for (int i = 0; i < files.length; i++) 
			{
				try // For reporting errors so that they don't kill the entire session
				{
					// Stored back into the array so that path comparisons and later reopening use
					// the absolute form.
					files[i] = files[i].getAbsoluteFile();
					File f = files[i];					
					
					// If the File is actually a directory, open all PDF files inside that
					// directory.
					if (f.isDirectory()
						&&
						isProfessional()
						&&
						(source == 0)) {
						
						// Directories expand only for Professional and only when source is 0. The
						// recursive call passes source 1, so subdirectories are not expanded
						// again. The documents it opens are not added to this call's result.
						File[] pathnames = f.listFiles(new PdfFileFilter(this));
						// An unreadable folder lists nothing and opens nothing.
						if (pathnames != null)
							openFilesInternal(
								pathnames,
								1,
								progressOnly);
					} else {

						String existingMatch = null;
						
						for (int j = 0; j < openDocuments.length; j++)
						{
							PdfDocumentModel ppdm = openDocuments[j];
							
							if (ppdm.getFile().getAbsolutePath().equals(f.getAbsolutePath())) 
							{
								existingMatch = ppdm.getFile().getAbsolutePath();

								if (!isStandard()) {
									// A file that is already open still counts toward the fifty in
									// this call's result.
									if (openedDocuments.size() < 50
										||
										canOpenUnlimitedFiles()) {
										openedDocuments.add(ppdm);
									} else {
										ThreadLists.touch(FIFTY_DOCUMENT_LIMIT);						
									}
								} else {
									// In Standard edition an already-open file returns at once,
									// and any later files are not processed. The finally block
									// still runs.
									return new PdfDocumentModel[] { ppdm };
								}
								
								break;
							}					
						}
						
						if (existingMatch == null) 
						{
							// Example: with 50 documents already collected in this call, the 51st
							// new file is reported and not opened unless the unlimited flag is
							// set.
							if (openedDocuments.size() >= 50
								&&
								!canOpenUnlimitedFiles()) {
								ThreadLists.touch(FIFTY_DOCUMENT_LIMIT);						
							} else {
								PdfDocumentModel ppdm = null;
								
								ppdm = new PdfDocumentModel(new ReadOnlyFile(f));
								
								ppdm.setDisplayMode(source);
								
								initDocument(ppdm, progressOnly);
															
								openedDocuments.add(ppdm);
							}
						}
					}				
				} catch(RuntimeException re) {
					// Errors for one file are handled here so the other files still open.
					handle(re);
				}
			}
	
			List suppliedCredentials = new ArrayList();
			suppliedCredentials.add(new Credentials("", "", "", ""));
			
			while (passwordProtectedDocuments.size() > 0) {
				PdfDocumentModel doc = (PdfDocumentModel) passwordProtectedDocuments.get(0);
				for (int i = 0; i < suppliedCredentials.size(); i++) {
					doc.applyCredentials((Credentials) suppliedCredentials.get(i));
					
					initDocument(doc, progressOnly);
					
					if (doc.getState() == 3) {
						passwordProtectedDocuments.remove(0);
						
						if (openedDocuments.size() < 50
							||
							canOpenUnlimitedFiles()
							) {
							openedDocuments.add(doc);
						} else {
							ThreadLists.touch(FIFTY_DOCUMENT_LIMIT);
						}
						
						break;
					}				
				}
			}
					
			// Drop the oldest documents until the number of documents is 
			// fifty or lower.
			while (openedDocuments.size() > 50)
			{
				openedDocuments.remove(0);
			}
			
			// Built after the trim, so the returned array never holds more than fifty entries.
			PdfDocumentModel[] result = toDocumentArray(openedDocuments);
			
			if (openedDocuments.size() > 0) {
				// Close documents opened prior if we are in standard mode.
				if (isStandard()) {
					// In Standard edition every previously open document is closed before the new
					// one is added. An already-open file has returned earlier.
					closeOpenDocuments();
				}
				
				boolean updated = false;
				
				for (int i = 0; i < result.length; i++) {
					PdfDocumentModel doc = result[i];
					
					// The limit here is checked against the session-wide set, not this call's
					// list. Documents that are refused are still present in the returned array.
					if (this.openDocuments.size() < 50
						||
						canOpenUnlimitedFiles()
						) {
						updated = true;
						this.openDocuments.add(doc);
						components.getDocumentListener().open(doc);
					} else {
						ThreadLists.touch(FIFTY_DOCUMENT_LIMIT);						
					}
				}		
				
				// Select the files.
				if (updated) {
					// Only the first document of the result is selected, even when several are
					// opened.
					selectDocuments(new PdfDocumentModel[] { result[0] });
				}
				
				// Turn off preview if there are 10 or more docs open
				final GlobalOptions options = getGlobalOptions();
				// The prompt is offered once ten or more documents are open and the main view is
				// not maximized. Accepting turns preview off, saves the global options and
				// maximizes the view.
				if (this.openDocuments.size() >= 10
					&&
					!components.getMainView().isMaximized()) {
						if ((Boolean) prompts.ask("DisablePreviewIfMoreThan10DocsOpen", false)) {
							options.setPreviewEnabled(false);
							DeskModel.saveGlobalOptions();
							components.getMainView().setMaximized(true);
						}
					}
				
				// Notify the UI.
				refreshActions();
			}
			
			return result;
		} catch(RuntimeException re) {
			handle(re);
			
			return new PdfDocumentModel[0];
		} finally
		{
			// Runs on every exit path, including the early returns, so warnings collected during
			// this call are always handed to the UI thread.
			final List suppressedErrorsAndWarningsSnapshot = ThreadLists.snapshot();
			final SuppressedErrorAndWarnings seaw = getGlobalOptions()
				.getSuppressedErrorsAndWarnings();
			getUi().submit(new WarningsCheckTask(this, 
				suppressedErrorsAndWarningsSnapshot, seaw));
		}
	}

	/**
	 * Selects given documents. These documents must already be opened. 
	 * In any case, this method never opens additional documents.
	 */
	public final void selectDocuments(PdfDocumentModel[] documents) {
		try {
			for (int i = 0; i < documents.length; i++) {
				PdfDocumentModel doc = documents[i];
				
				// Every document is validated before the selection is cleared, so an unknown
				// document leaves the current selection unchanged. The exception goes to handle.
				if (!openDocuments.contains(documents[i])) {
					throw new IllegalArgumentException(doc.getFile().getAbsolutePath());
				}
			}
			
			selectedDocuments.clear();
			selectedDocuments.addAll(Arrays.asList(documents));
			
			// An empty array falls back to selecting the active document, if there is one.
			if (selectedDocuments.size() == 0
				&&
				getActiveDocument() != null) {
				documents = new PdfDocumentModel[] { getActiveDocument() };
				selectedDocuments.add(getActiveDocument());
			}
			
			// The active document changes only when exactly one document ends up selected.
			if (documents.length == 1) {
				setActiveDocument(documents[0]);
			}
			
			components.getDocumentListener().select(documents);
			
			refreshActions();
		} catch(RuntimeException re) {
			handle(re);
		}
	}

	/**
	 * Returns the currently selected document.
     * 
	 * @return the currently selected document.
	 */
	public final PdfDocumentModel getActiveDocument() {
		return currentDocument;
	}

	/**
	 * Selects a single document.
	 * 
	 * @param doc
	 */
	public final void selectDocument(final PdfDocumentModel doc) {
		selectDocuments(new PdfDocumentModel[] { doc });
	}
	
	/**
	 * Returns the value of the given attribute of the active document.
	 */
	public Object getDocumentProperty(String key) {
		return DeskModel.getDocumentProperty(
			getActiveDocument(), key);
	}
	
	/**  
	 * Sets the value of an attribute of the active document.
	 */
	public final void setDocumentProperty(String key, Object value) {
		DeskModel.setDocumentProperty(
			getActiveDocument(), key, value);
	}
	
	/**
	 * Returns the name of the active profile.
     * 
     * @return the name of the active profile.
	 */
	public final String getCurrentProfile() {
		return currentProfile;
	}
	
	/**
	 * Updates the current processing snapshot of the currently active file
	 * with the current preset and refreshes if that can be done 
	 * automatically.
	 */
	public final void updateSnapshot() {
		Snapshot snapshot = getEffectiveParams().createSnapshot(
			DeskModel.getPreviewSettings(getActiveDocument()));
		if (!Utils.equalsNullSafe(lastSnapshot, snapshot)) {
			lastSnapshot = snapshot;
			if (components.getActions().isChecked("autorefresh")) {
				postDelayedRunnable(refreshRunnable, SHORT_DELAY);
			}
		}
		
		refreshActions();
		components.getDialogs().dismissDialog();
	}
	
	/**
	 * Saves the current parameters under a profile name asked from the user
	 * and selects that profile.
	 */
	public final void applyStoredProfile() {
		SettingsEntry pdns = components.getPersistence().getSettingsEntry();
		if (pdns == null) {
			return;
		}

		try {
			DeskModel.addProfile(pdns.value,
				getCurrentParams());	
			components.getPersistence().save();
			selectProfile(pdns.value);
		} catch(RuntimeException re) {
			handle(re);
		}
	}
	
	/**
	 * Renames the current profile.
	 */
	public final void renameCurrentProfile() {
		try {
			
			components.getDialogs().clearStatus();
			
			SettingsStore sm = components.getPersistence();
			
			String currentProfileName = getCurrentProfile();
			
			String newProfileName = sm.getSettingValue(currentProfileName);
			
			if (newProfileName == null) {
				return;
			}
			
			String actualProfileName = DeskModel.renameProfile(
				currentProfileName, newProfileName);
			
			if (currentProfileName.equals(actualProfileName)) {
				return;
			}
			
			currentProfile = actualProfileName;		
			getGlobalOptions().setCurrentProfile(actualProfileName);
			DeskModel.saveGlobalOptions();
			
			sm.save();
		} catch(RuntimeException re) {
			handle(re);
		}
	}
	
	/**
	 * Saves all profiles.
	 */
	public final void saveAllProfiles() {
		try {		
			components.getDialogs().clearStatus();
			
			DeskModel.saveProfiles();
		} catch(RuntimeException re) {
			handle(re);
		}
	}
	
	/**
	 * Deletes the current profile.
	 */
	public final void deleteCurrentProfile() {
		final String profileName = getCurrentProfile();
		
		if (!getUi().showMessageDialog(4, AppInfo.appName, 
			"Are you sure you want to delete the current profile [" + profileName + "]?")) {
			return;
		}
		
		try {
			// Switches away from the profile first so that the profile being deleted is no longer
			// current. The placeholder name is resolved by DeskModel.resolveProfileName.
			selectProfile("<select profile>"); // make sure the current profile is not active
			
			DeskModel.removeProfile(
				profileName);
			
			components.getPersistence().save();
		} catch(RuntimeException re) {
			handle(re);
		}
	}
	

	/**
	 * Gets the parameters of the current profile.
	 */
	public final ConversionParams getCurrentParams() {
		return DeskModel.getProfileParams(getCurrentProfile());
	}
	
	/**
	 * Gets a copy of the current parameters adjusted for the active document.
	 */
	public final ConversionParams getEffectiveParams() {
		// Make a copy
		ConversionParams copy = (ConversionParams) 
			DeskModel.getProfileParams(getCurrentProfile()).copy();
		
		setParamsForDocument(copy, getActiveDocument());
		return copy;
	}
	
	public final Snapshot getLastSnapshot() {
		return lastSnapshot;
	}
	
	public final void setSaveSuspended(boolean value) {
		DeskModel.setSaveSuspended(value);
	}
	
	public final RenderOptions getRenderOptions() {
		return DeskModel.createConverter(
			getCurrentParams());
	}
	
	public final DocumentToolbar getDocumentToolbar() {
		return components.getDocumentView().getDocumentToolbar();
	}
	
	/**
	 * Signals the controller that the toolbar has been changed by
	 * the user.
	 */
	public final void onToolbarChanged() {
		components.getDocumentView().onDocumentToolbarStateChanged();
		refreshActions();
	}
	
	/**
	 * Changes the current profile. If the profile is the same as the existing
	 * profile, no changes are made.
     * 
 	 * @param name
	 */
	public final void selectProfile(String name) {
		String newProfileName = DeskModel.validateProfileName(name);
		// Compares the resolved name, so different spellings that resolve to the current profile
		// do nothing.
		if (currentProfile != null && currentProfile.equals(newProfileName)) {
			return;
		}

		try {			
			// Pending edits of the old profile are committed before currentProfile changes.
			DeskModel.saveProfiles();
			currentProfile = newProfileName;
			
			components.getDialogs().setStatusText(newProfileName);
			
			getGlobalOptions().setCurrentProfile(newProfileName);
			DeskModel.saveGlobalOptions();

		} catch(RuntimeException re) {
			handle(re);
		}

		// Still runs after an error was handled above, so the UI refreshes even when the switch
		// failed partway.
		getUi().submit(new SelectionRefreshTask(this));

		updateSnapshot();		
	}
	
	/**
	 * Shows the Getting Started page; the user's "show on startup" choice is stored when it
	 * closes. Nothing is shown where no such page is given (batch converter).
	 */
	final void showStartupPage() {
		StartupInvocable helper = components.getHelper();
		if (helper == null) {
			return;
		}
		GlobalOptions options = getGlobalOptions();
		helper.setPro(isProfessional());
		helper.setShowOnStartup(options.isShowStartupPage());
		helper.invoke(new StartupPageListener(this, options, helper));
	}
	
	/**
	 * Shows the activation dialog.
	 */
	public final void showActivationDialog() {
		if (ActivationManager.isActivated() ||
			isLimitedEntitlement()) {
			getUi().submit(new StartupPageShower(this));
		} else {
			getUi().submit(new StartupTask(this));
		}
	}
	
	/**
	 * Closes the selected documents.
	 */
	public final void closeSelectedDocuments() {
		PdfDocumentModel[] selectedDocuments = getSelectedDocuments();
		for (int i = 0; i < selectedDocuments.length; i++) {
			closeDocument(selectedDocuments[i]);
		}
	}
	
	/**
	 * Closes the given document. Returns whether the document
	 * was closed (a cancelled inquiry returns false).
	 */
	public final boolean closeDocument(final PdfDocumentModel toClose) {
		boolean result = true;
	
		try {
			if (toClose == null) {
				return true;
			}
			
			// Make sure we're not canceling a conversion.
			Credentials2[] cfs = 
				conversionPanel.getConvertingFiles().getAllItems();
			for (int i = 0; i < cfs.length; i++)
			{										
				// A running conversion is matched by document id. Declining the prompt returns
				// false and leaves the document open.
				if (cfs[i] != null
					&&
					cfs[i].getId().equals(toClose.getId())) {
					if (!askConfirmation("InterruptConversion", 
						"Close anyway?",
						"Conversion is currently in progress on " + toClose.getDisplayName() + ". Do you want to close anyway?")) {
						return false;
					}
					
					String dispositionId = cfs[i].getId();

					toClose.setState(5);
					
					workQueue.cancel(dispositionId);
					break;
				}										
			}					
			
			// Background tasks for the document are cancelled before it leaves the open set.
			workPool.removeTasksNamed(toClose.getId());
						
			openDocuments.remove(toClose);
			selectedDocuments.remove(toClose);
			
			// Closing the active document clears the active document and the window title.
			if (toClose == currentDocument) {
				setActiveDocument((PdfDocumentModel) null);
			} 
			
			// Notify the UI.
			components.getDocumentListener().select(getSelectedDocuments());
			components.getDocumentListener().close(toClose);
			
			// Free up memory held by the document's images.
			PdfPageImage imagekey = 
				new PdfPageImage(toClose.getFile());
			// The key is built from the file, so cached images for that document are dropped
			// before dispose.
			imageCache.purgeMatching(imagekey);
			
			toClose.closeDocuments();
			
			// Collect garbage.
			Utils.collectGarbage();
			
			refreshActions();
		} catch(RuntimeException re) {
			handle(re);
		}
		
		return result;
	}
	
	/**
	 * Closes all open documents.
	 */
	public final boolean closeOpenDocuments() {
		boolean result = true;
		PdfDocumentModel[] openDocuments = getOpenDocuments();
		
		for (int i = 0; i < openDocuments.length; i++) {
			// Short-circuits: once a close is declined, the remaining documents are not attempted
			// and the result stays false.
			result = result && closeDocument(openDocuments[i]);
		}
		
		return result;
	}

	/**
	 * Invalidates the contents of the preview.
	 */
	public final void invalidatePreview() {
		reloadIfExternallyModified();
		
		components.getDocumentView().invalidate(false);
	}
	
	/**
	 * Clears the image cache if auto refresh is on.
	 */
	public final void refreshIfAuto() {
		if (components.getActions().isChecked("autorefresh")) {
			imageCache.purgeAll();
		}
	}
	
	/**
	 * Gets the current page in the viewer.
	 */
	public final int getCurrentPage() {
		try {
			return components.getDocumentView().getCurrentPage();
		} catch (RuntimeException re) {
			handle(re);
			return -1;
		}
	}
	
	/**
	 * Gets the selected pages in the viewer.
	 */
	public final int[] getSelectedPages() {
		try {
			return components.getDocumentView().getSelectedPages();
		} catch(RuntimeException re) {
			handle(re);
			return new int[0];
		}
	}
	
	/**
	 * Shows a specific page
	 */
	public final void showPage(int i) {
		try {
			components.getDocumentView().showPage(i);
		} catch (RuntimeException re) {
			handle(re);
		}		
	}
	
	/**
	 * Returns the unit one wishes to see in the PDF viewer.
	 */
	public final GlobalOptions.PageDisplayUnit getPageDisplayUnit() {
		return getGlobalOptions().getPageDisplayUnit();
	}
	
	public final void setPageDisplayUnit(GlobalOptions.PageDisplayUnit pdu) {
		// When the unit is unchanged, only the menu check marks are synced and nothing is saved or
		// redrawn.
		if (getGlobalOptions().getPageDisplayUnit() == pdu) {
			if (pdu == GlobalOptions.INCHES) {
				components.getActions().setChecked("inches", true);
			} else {
				components.getActions().setChecked("centimeters", true);
			}
			return;
		}
		
		getGlobalOptions().setPageDisplayUnit(pdu);
		DeskModel.saveGlobalOptions();
		components.getDocumentView().invalidate(false);
		
		refreshActions();
	}
	
	public final void applyPreferences() {
		GlobalOptions options = getGlobalOptions();
		
		// May return null if cancelled
		GlobalOptions newOptions = components.getOptionsProvider().apply(options);
		if (newOptions == null) {
			return;
		}

		// See whether a restart is required.
		boolean needsRestart 
			= 
			options.isDisableOCRModuleIfPresent() != newOptions.isDisableOCRModuleIfPresent();
		if (needsRestart) {
			String restartMode = newOptions.isDisableOCRModuleIfPresent() ? 
				"disable" : "reenable";
			if (getUi().askYesNo("Preferences Change Requires Restart", 
				"Your request to " + restartMode + " OCR functionality requires restarting the application.\n\n" + 
				"Do you want to restart the application?\n" + 
				"If you choose [Yes], deskUNPDF will be restarted.\n" + 
				"If you choose [No] your Preferences changes will be discarded.")) {
				
				DeskModel.setGlobalOptions(newOptions);
				getUi().restart();
			}
			return;
		} 
			
		boolean isDelimitTextBoundariesInPreviewChanged = 
			options.isDelimitTextBoundariesInPreview() != newOptions.isDelimitTextBoundariesInPreview() ;
		boolean needsRefresh = 
			options.isPreviewEnabled() != newOptions.isPreviewEnabled()
			||
			isDelimitTextBoundariesInPreviewChanged;
		
		// Immediately show the document panel if we are enabling the preview.
		if (!options.isPreviewEnabled() && newOptions.isPreviewEnabled()) {			
			showDocumentPanel();
		}
		
		// Identity comparison: any options object the dialog returns that is not the same instance
		// replaces the current options.
		if (newOptions != options) {
			DeskModel.setGlobalOptions(newOptions);
		}
		
		if (needsRefresh) {
			updateSnapshot();
			invalidatePreview();			
		}
		
		refreshActions();
	}
	
	final public void markDirty() {
		dirty = true;
	}
	
	/**
	 * Shows a file dialog and starts conversion of the current document.
	 */
	public final void exportCurrentToFile() {
		java.io.File f = getUi().chooseFile(
				DeskModel.getProfileFileFilters(currentProfile));
		
		if (f == null) {
			return;
		}
		
		startConversion(
			new PdfDocumentModel[] {
				getActiveDocument()	
			}, 
			null, f.getAbsolutePath(),
			false, getCurrentParams().getPageSelection());
	}
	
	/**
	 * Shows a folder dialog and starts conversion of all open documents.
	 */
	public final void exportToDirectory() {
		String rootDir = 
			getGlobalOptions().getDefaultOutputFileDirectory();
		
		// This sentinel value means "next to the source file", so the folder dialog opens without
		// a start directory.
		if (rootDir.equals("$$SAME_AS_SOURCE")) {
			rootDir = null;
		}
		
		final String title = "Enter destination folder";
		
		File dir = getUi().chooseSaveFile(title, rootDir);
		
		if (dir == null) {
			return;
		}
		
		startConversion(
			getOpenDocuments(), dir.getAbsolutePath(), null,
			false, null);
	}
	
	/**
	 * Creates conversions for each of the passed-in documents and returns
	 * the last conversion that was set up.
	 * 
	 * @param models documents to convert
	 * @param outputDir output directory, or null
	 * @param outputFilename output file name, or null
	 * @param synchronous whether to run the conversion immediately
	 * @param ps pages to convert, or null for the profile's selection
	 * @return the last conversion, or null
	 */
	public final ConvertibleDocument startConversion(
		PdfDocumentModel[] models,
		String outputDir,
		String outputFilename,
		boolean synchronous,
		PageSelection ps) {
		
		try {
			ConvertibleDocument conversion = null;
			boolean hasOcrDocuments = false;
			int licenseLevel = getLicenseLevel();
			// Every license level other than 1 is subject to the per-file conversion limits and
			// the page cap below.
			boolean isLockedDown = 
					licenseLevel != 1;
			
			List models2 = new ArrayList();
			
			for (int i = 0; i < models.length; i++) {
				models2.add(models[i]);
			}
			
			List failures = new ArrayList();
			int fifteenLimitationFailures = 0;
			
			if (isLockedDown)
			{
				Iterator it = models2.iterator();
				while (it.hasNext())
				{
					PdfDocumentModel doc = (PdfDocumentModel) it.next();
	
					// At level 3 only documents that used OCR are counted against the per-file
					// limit.
					if (licenseLevel == 3
						&&
						!doc.isOcrRunning())
					{
						continue;
					}
					
					File file = doc.getFile();
					
					FileConversionLimits icl = 
						DeskModel.loadFileConversionLimits();
					if (!icl.canConvertFile(
						file)) {
						fifteenLimitationFailures++;
						failures.add(doc);
					} else {
						// The conversion is counted and saved here, before the locked and blocked
						// checks below, so a document dropped by those checks has still used one
						// conversion.
						icl.incrementFileConversionCount(
							file);
						DeskModel.saveFileConversionLimits(icl);
					}
				}
			} else {
				DeskModel.clearFileConversionLimits();
			}
			
			// Drop documents that can't be converted.
			for (Iterator it1 = models2.iterator(); it1.hasNext();) {
				PdfDocumentModel doc = (PdfDocumentModel) it1.next();
				// Locked or blocked documents are dropped without a message here.
				if (doc.isLocked()) {
					failures.add(doc);
				} else if (doc.isConversionBlocked()) {
					failures.add(doc);
				}
			}
			
			// The single-document wording is used only when exactly one document was passed in and
			// that one failed.
			if (fifteenLimitationFailures == 1
				&&
				models.length == 1) {
				getUi().showMessageDialog(
						2, 
						"deskUNPDF Trial limit reached for this document",
						"deskUNPDF Trial Allows only three conversions per document and this document is already at its limit.\n" +
						"To purchase deskUNPDF or learn more, please visit us at www.examplesoft.example");
			} else if (fifteenLimitationFailures > 0) {
				getUi().showMessageDialog(
						2, 
						"deskUNPDF Trial limit reached for " + fifteenLimitationFailures + " " +
						"document" + (fifteenLimitationFailures > 1 ? "s" : ""),
						"deskUNPDF Trial Allows only three conversions per document.\n" +
						"To purchase deskUNPDF or learn more, please visit us at www.examplesoft.example");				
			}
	
			models2.removeAll(failures);
			models = new PdfDocumentModel[models2.size()];
			
			int ii = 0;
			Iterator it = models2.iterator();
			while (it.hasNext())
			{
				PdfDocumentModel dm = (PdfDocumentModel) it.next();
				models[ii] = dm;
				if (dm.isOcrRunning()) 
					hasOcrDocuments = true;
				ii++;
			}
			PdfDocumentModel[] documents = models;
	
			RenderJob result = null;
			
			// nothing to convert after the lockdown
			if (documents.length == 0) {
				// Returns null when every document was dropped. No dialogs are shown after this
				// point and no view changes.
				return null;
			}
			// getCurrentParams is called again for each document below; whether this setting
			// carries into those calls depends on DeskModel.getProfileParams.
			getCurrentParams().setSubsettedFontOCRMode(ConversionParams.OCR_SUBSETTED_FONTS);			
			
			if (isBeta()) {
				showBetaDialog();				
				
				// If beta expired, cancel conversion
				if (isBetaExpired()) {
					// An expired beta ends the whole request after its dialog has been shown.
					return null;
				}
			
			} else if (!isActivated()) { // we are running evaluation
				getUi().showMessageDialog(5, "deskUNPDF Trial", 
						"deskUNPDF is currently in trial mode and restricted to converting three pages at a time and a maximum of three conversions per\n" +
						"document for evaluation purposes." + 
						"To purchase deskUNPDF or learn more, please visit us at www.examplesoft.example");			
			} else	if  (licenseLevel == 3 && hasOcrDocuments) {
				boolean picked = getUi().showMessageDialog(
						4, "deskUNPDF OCR Trial", 
						"You have activated deskUNPDF, but haven't purchased the OCR add-on module which is present on your machine.\n" +
						"deskUNPDF is therefore currently restricted to trial mode for documents which have used the OCR functionality.\n" +
						"In trial mode, deskUNPDF is restricted to converting three pages at a time and a maximum of three conversions per document for evaluation purposes.\n" +
						"To disable trial mode, you can choose not to OCR a given document or globally disable OCR via File | Preferences.\n\n" +
						"<b>Would you like to purchase the deskUNPDF OCR add-on module now?</b>");
				if (picked) {
					SwingUtilities.invokeLater(new BuyOcrHelpOpener(this));
				}
			}
			
			components.getDialogs().clearStatus();
			
			showView(1);
			
			for (int i = 0; i < documents.length; i++) {
					PdfDocumentModel dm = documents[i];								
					
					if (dm == null
						||
						dm.getState() != 3) {
						continue;
					}
					
					ConversionStep out = null; 
	
					ConversionParams params = getCurrentParams();
					
					PageSelection ps1 = ps;
					if (ps1 == null) {
						ps1 = params.getPageSelection();
					}
					
					// The page limits below are set on the result of copy(), not on the profile's
					// or the caller's selection object.
					ps1 = ps1.copy();
					
					// Clamps the selection to the document's page count.
					ps1.setMaxPage(dm.getPageCount());
					
					int documentLevel = licenseLevel;
					if (licenseLevel == 3
							&&
							!dm.isOcrRunning())
					{
						// At level 3, a document that did not use OCR converts without limits.
						documentLevel = 1;
					}
					
					if (documentLevel != 1) {
						// Example: a 40-page document under a limited level converts at most 3
						// pages.
						ps1.setMaxPageCount(3);
					}
					
					result = new RenderJob(
							dm,
							outputDir, outputFilename, params.getDefaultExtension(),
							params, ps1);
					
					out = RenderFactory.getInfo(params);					
					OutputSink output = result.getRenderer();
					output.setCompressed(out.accepts(params));
					
					// Skip outputs that are already being converted.
					boolean outputAlreadyInQueue = false;
					Credentials2[] converting = conversionPanel.getConvertingFiles().getAllItems();
					// A conversion whose id is already in the converting list is skipped rather
					// than queued twice.
					for (int j = 0; j < converting.length; j++) {
						if (converting[j] != null
								&&
								converting[j].getId().equals(result.getId())) {
							outputAlreadyInQueue = true;
							break;
						}
					}
					
					if (outputAlreadyInQueue) {
						continue;
					}
					
					// Earlier entries for the same conversion are removed from the converted list
					// before it runs again.
					ItemModels.removeItem(conversionPanel.getConvertedFiles(), result);

					// When overwrite is declined, the listener is told with status 1 and the
					// document is skipped.
					if (!confirmOverwrite(output)) {
						ConversionStatusListener fcsele 
							= 
							components.getProgressListener();
						
						if (fcsele != null) {
							fcsele.onStatusChanged(result, 1);
						}
						
						continue;
					}
					
					try {		
						ItemModel ifm = conversionPanel.getConvertingFiles();
						
						// A locked output is marked on the converting list, then a silent
						// DDException is thrown so the catch below skips only this document.
						if (result.getRenderer().isOpen()) {
							ifm.setStatus(dm, ConversionStatus.CONVERSION_NOT_POSSIBLE);
							String errorMessage = "The file " + result.getRenderer().getName()
								+ " is in use and can not be written.";
							ifm.setTooltipText(dm, errorMessage);
							DDException ddhe = new DDException(
								5, 	
								"The file " + result.getRenderer().getName()
								+ " is locked and in use by another application.", 
								(String) null);
							ddhe.setSilent(true);
							throw ddhe;
						}
						
						components.getDocumentView().updateDocumentStatus();
					} catch(DDException ddhe) {
						handle(ddhe);
						
						// Skip this document.
						continue;
					}
					
					final PageConverter pdfController
						= DeskModel.createRenderTask(result,
							params, documentLevel);
					
					pdfController.loadProfile(
							currentProfile, false, false);
					
					conversion = new ConversionJob(
						pdfController, 
						ps1, 
						components.getMainController(),
						prompts, 
						components.getMessenger(),
						documentLevel != 1,
						new LoadCallback(this, dm, pdfController));
										
					TaskBinding binding = createTaskBinding(conversion);
					
					// The per-document adjustments are applied to the converter's own params after
					// the converter is created.
					setParamsForDocument(pdfController.getParams(), dm);
					
					// Synchronous mode runs every command on the calling thread and then sets
					// state 6. Nothing is queued.
					if (synchronous)
					{
						// Convert immediately.
						conversion = binding.getTask();

						Iterator commands = conversion.pages();
						while (commands.hasNext())
						{
							LabeledRunnable sdr = (LabeledRunnable) commands.next();
							sdr.run();
						}
						conversion.setState(6, null);
						continue;
					}
					
					if (!isStandard()) {
						// Add prior to conversion if professional
						conversionPanel.getConvertingFiles().add(result);
						
						// Single mode is set only when exactly one document is being converted; a
						// batch leaves the queue's mode as it was.
						if (documents.length == 1) {
							workQueue.setPaused(true);
						}
						
						workQueue.add(binding);			
						continue;
					}
					
					// Standard edition always runs one conversion at a time, in a modal progress
					// dialog.
					workQueue.setPaused(true);
					
					conversion = new ConversionEventHandler(this, conversion);
					
					components.getConversionView().runWorkModal(conversion, 1,
                            "deskUNPDF Conversion in Progress", true);
			}
			
			// This is the last conversion set up. It is null if every document was skipped.
			return conversion;
		} catch(RuntimeException re) {
			handle(re);
			return null;
		}	
	}
	
	final public void convertWithSelection(
		PageSelection pdfselection) {			

		if (pdfselection == null) {
			pdfselection = new PageSelection();
		}
		
		startConversion(new PdfDocumentModel[] {
			currentDocument }, null, null, 
			false, pdfselection);
	}
	
	final public void convertCurrentPage() {			

		try {
			convertWithSelection(new PageSelection(getCurrentPage()));
		} catch(RuntimeException re) {
			handle(re);
		}
	}

	final public void convertSelectedPages() {			

		try {
			convertWithSelection(new PageSelection(getSelectedPages()));
		} catch(RuntimeException re) {
			handle(re);
		}
	}
	
	public final void openConvertedFiles() {
		openOutputFiles(getSelectedOutputs(conversionPanel.getConvertedFiles()));
	}

	public final void revealConvertedFiles() {
		openOutputFolders(getSelectedOutputs(conversionPanel.getConvertedFiles()));
	}
	
	public final void openOutputFiles(RenderJob[] selectedOutputs) {		
		for (int i = 0; i < selectedOutputs.length; i++) {
			File outputfile = 
				getOutputFile(selectedOutputs[i].getRenderer());
			if (outputfile != null
				&&
				outputfile.exists()) { 
				getUi().openUrl(outputfile.getAbsolutePath());				
			}
		}
	}

	public final void openOutputFolders(RenderJob[] selectedOutputs) {
		for (int i = 0; i < selectedOutputs.length; i++) {
			File outputfile = 
				getOutputFile(selectedOutputs[i].getRenderer());
			if (outputfile != null
				&&
				outputfile.exists()) { 
				String parentPath = 
					outputfile.getParent();
				getUi().openUrl(parentPath);				
			}
		}
	}

	public final void removeConvertedFiles() {
		removeOutputs(getSelectedOutputs(conversionPanel.getConvertedFiles()));
	}
	
	public final void removeOutputs(RenderJob[] outputs) {
		conversionPanel.getConvertedFiles().remove(outputs);
	}
	
	public final void pauseConversion() {
		workQueue.setState(workQueue.findActive(), 2);
	}
	
	public final void resumeConversion() {
		ConvertibleDocument cfi = workQueue.findActive();
		if (cfi != null
			&&
			cfi.getState() == 3) {
			workQueue.setState(cfi, 0);
			return;
		}
	}

	public final void stopConversion() {
		workQueue.setState(workQueue.findActive(), 4);
	}

	public final void showConvertedTooltip() {
		ItemModel cfm = conversionPanel.getConvertedFiles();
		Credentials2[] selectedItems = cfm.getSelectedItems();
		if (selectedItems.length != 1) {
			return;
		}
		cfm.showTooltipText(selectedItems[0]);
	}
	
	public final void refreshUi() {
		refreshActions();	
	}

	/**
	 * Issues UI refresh for actions.
	 */
	public final void onRefreshRequested() {
		refreshActions();
	}
	
	public final boolean isPreviewEnabled() {
		return getGlobalOptions().isPreviewEnabled();
	}
	
	public final void setPreviewEnabled(boolean enabled) {
		// Only the stored flag is guarded; the options are saved and the preview invalidated even
		// when nothing changed.
		if (isPreviewEnabled() != enabled)
		{
			getGlobalOptions().setPreviewEnabled(enabled);
		}
		
		if (enabled) {
			showDocumentPanel();
		}
		
		DeskModel.saveGlobalOptions();
		
		invalidatePreview();
		refreshActions();
	}
	
	public final boolean isAnimateImages() {
		return getGlobalOptions().isAnimateImages();
	}
	
	public final CacheEntry loadImage(
		CacheRequest request) {
		return imageCache.lookup(request);
	}
	
	public final void invalidatePageImage() {
		components.getDocumentView().invalidatePageImage();
	}
	
	public final void purgeEmptyImages() {
		imageCache.purgeMatching(PdfPageImage.EMPTY_IMAGE);
	}

	public final void purgeDocumentImages(PdfDocumentModel doc) {
		imageCache.purgeMatching(new PdfPageImage(doc));
	}
	
	public final void purgePageImage(PdfPageImage pageImage) {
		imageCache.purgeMatching(pageImage);		
	}

	/**
	 * Sends an event to the control panel; margin spinner updates carry
	 * the current margins while the margin tool is selected.
	 */
	public final void notifyUi(String key, Object data) {
		ConversionParams cp = 
			getEffectiveParams();
		
		// While margin tool 1 is selected, the payload is replaced by the effective top and bottom
		// margins in points; otherwise it becomes zeros. Any data passed in is ignored.
		if (key.equalsIgnoreCase("UpdateSpinners")) {
			if (getDocumentToolbar() != null
				&&
				getDocumentToolbar().getSelectedTool() == 1) {
				float[] actuals = new float[2];
				actuals[0] = cp.getTopMarginInPoints();
				actuals[1] = cp.getBottomMarginInPoints();
				data = actuals;
			} else {
				float[] actuals = new float[2];
				actuals[0] = 0;
				actuals[1] = 0;
				data = actuals;
			}
		}
		
		components.getDialogs().putProperty(key, data);
	}

	/**
	 * Handles an event coming from the UI for the active document.
	 */
	public final void handleUiEvent(String key, Object data) {
		PdfDocumentModel pdm = 
			getActiveDocument();
		if (pdm == null) {
			return;
		}
		
		ConversionParams cp = 
			getEffectiveParams();
		
		if (key.equalsIgnoreCase("UpdateSpinners")) {
			if (pdm != null) {
				float[] actuals = new float[2];
				actuals[0] = cp.getTopMarginInPoints();
				actuals[1] = cp.getBottomMarginInPoints();
				notifyUi(key, actuals);
			}
		} else if (key.equalsIgnoreCase("UpdateDocMargins")) {
			if (getActiveDocument() != null) {
				float[] f = (float[]) data;
				
				// Both keys receive setters built from the same two-element array.
				DeskModel.setDocumentProperty(pdm, TOP_MARGIN_KEY,
					new TopMarginSetter(
						this, f));
				
				DeskModel.setDocumentProperty(pdm, BOTTOM_MARGIN_KEY,
					new BottomMarginSetter(
						this, f));
			}
		}
	}
	
	public final void showView(int i) {
		setViewMode(i, true);
	}

	public final void toggleView() {
		// Toggles between modes 1 and 0; any other current mode switches to 1.
		setViewMode(viewMode == 1 ? 0 : 1, true);
	}
	
	public final void openExternal(String key) {
		try {
			getUi().openExternal(key);
		} catch(RuntimeException re) {
			handle(re);
		}
	}

	/**
	 * Opens the user guide, optionally at the given anchor.
	 */
	public final void openHelp(boolean html, String sub) {
		try {
			String key;
			
			if (isProfessional()) {
				if (OSNative.getOS() != 2)
					key = !html
						? "help.url.userguide.Professional.pdf"
						: "help.url.userguide.Professional.html";
				else
					key = !html
						? "help.url.userguide.Professional.osx.pdf"
						: "help.url.userguide.Professional.osx.html";
			}
			else {
				key = !html
					? "help.url.userguide.Standard.pdf"
					: "help.url.userguide.Standard.html";

			}
			
			File f = new File(getHelpText(key));
			if (!f.isAbsolute()) {
				// The system property takes precedence over the environment variable. A relative
				// path with neither set resolves against the working directory.
				String helpDocBase = System.getProperty("help.doc.base");
				if (helpDocBase == null) {
					helpDocBase = System.getenv("HELP_DOC_BASE");
				}
				if (helpDocBase != null) {
					f = new File(helpDocBase, f.getPath());
				}
			}
			
			// HTML guides go to the browser with sub appended as-is, for example an anchor such as
			// "#section". Any other file is opened directly and sub is ignored.
			if (f.getName().indexOf(".htm") != -1) {
				String toOpen = f.getAbsolutePath();
				if (sub != null)
				{
					toOpen += sub;
				}
				getUi().openExternal(toOpen);
			} else {
				getUi().openUrl(f.getAbsolutePath());
			}
		} catch(RuntimeException re) {
			handle(re);
		}		
	}
	
	public final void setDocumentLabel(String label) {
		try {
			components.getDialogs().clearStatus();
			documentLabel = label;
		} catch(RuntimeException re) {
			handle(re);
			return;
		} finally {
			// DocumentCloser is submitted even when committing the edits failed.
			getUi().submit(new DocumentCloser(this));			
		}
	}
	
	public final void openOnlineSupport() {
		try {
			getUi().openUrl(getHelpText("help.url.onlinesupport"));
		} catch(RuntimeException re) {
			handle(re);
		}
	}
	public final void runPrimaryAction() {
		components.getPrimaryPanel().invoke();
	}
	
	public final void runSecondaryAction() {
		components.getSecondaryPanel().invoke();
	}
	
	public final void resume() {
		
	}

	public final void showBetaDialog() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy"); 
		String date = simpleDateFormat.format(ActivationManager.expiryDate.getTime());

		if (isBetaExpired()) {
			getUi().showMessageDialog(
				2,
				AppInfo.appName,
				"This beta has expired. " +
				"Thank you for testing deskUNPDF " + 
				getEditionName() + ".  " + 
				"The final version of this software can be purchased at " + 
				"www.examplesoft.example.");
		} else {
			getUi().showMessageDialog(
					3,
					AppInfo.appName,
					"Thank you for beta testing deskUNPDF " + 
					getEditionName() + ".\n\n" +
					"This beta will expire on " + date + ". " +
					"Please check www.examplesoft.example for updates on the final release version."
				);		
		}
	}
	
	public final void openPurchase() {
		// Unlike VERSION_QUERY, this query carries no version numbers or activation code.
		final String version = "?" +
			"DDTYPE=" + Utils.urlEncode(String.valueOf(AppInfo.buildType))   + "&" +
			"BUILD=" + Utils.urlEncode(AppInfo.build) + "&" +
			"PARTNER=" + Utils.urlEncode(String.valueOf(AppInfo.partner));
		try {
			openUrlWithParams(
				getHelpText("help.url.purchase"), 
				version);
		} catch(RuntimeException re) {
			handle(re);
		}		
	}
	
	public final void openUpdates() {
		openHelpUrl("help.url.updates");		
		
		// The pending report is sent only when quality feedback is enabled, and cleared only if
		// the server accepted it.
		if (!getGlobalOptions().isQualityFeedbackEnabled())
		{
			return;
		}
		else
		{
			// Send the pending error report and clear it once it was accepted.
			if (sendReport(Logger.readLogContents()))
			{
				Logger.archiveLogs();
			}
		}
	}
	
	
	final public void openAfterScan(File[] files)
	{
		// Ask whether to open.
		boolean openImmediately = askConfirmation("AutoOpenScan2PDFFiles", AppInfo.appName, 
			"Would you like to open the PDF file you just saved?");
		
		if (!openImmediately) {
			return;
		}
		
		openFiles(files);
	}

	/**
	 * Convenience method (utility service to host application).
	 */
	final public boolean isNotStandard() {
		return !isStandard();
	}

	/**
	 * Opens a series of files.
	 */
	@Override
	public final void openFiles(File[] pdfFiles) {	
		openFilesInternal(
			pdfFiles, 0, false);
	}
	
	public final boolean showPromptFor(ProductInfo message, PdfDocumentModel pdf) {
		// The LocalContext is entered before the document binds its context and always exited,
		// even when the prompt throws.
		LocalContext.enter();
		try {
			pdf.bindToCurrentThread();
			boolean result = runSuppressible(message, 
				getGlobalOptions().getSuppressedErrorsAndWarnings());
			// Options are saved only on a false result, where the prompt may have been marked
			// suppressed.
			if (!result)			{
				DeskModel.saveGlobalOptions();
			}
			return result;			
		} finally {
			LocalContext.exit();
		}		
	}
	
	@Override
	final public List getRecentFiles() {
		return Collections.unmodifiableList(
			getGlobalOptions().getMostRecentlyUsedFiles());
	}
	
	/**
	 * Runs a task inside the work pool for the given document.
	 */
	public final void runForDocument(
		PdfDocumentModel doc, Runnable r) {
		addDocumentTask(doc, "<unnamed>", r);
	}
	
	/**
	 * Adds a single task to the work pool.
	 */
	public final void addDocumentTask(PdfDocumentModel doc, String title, Runnable r) {
		workPool.addTask(new SimpleTask(doc.getId(),
			title, r));
	}
	
	/**
	 * Adds a task.
	 * 
	 * @param cft
	 */
	public final void addTask(WorkTask cft) {
		if (cft != null) {
			workPool.addTask(cft);
		}
	}
	
	public final WorkPool getWorkPool() {
		return workPool;
	}
		
	/** 
     * Shows the given view and stores whether the detail pane is visible.
     * Does nothing in Standard Edition.
	 */	
	public final void setViewMode(int mode, boolean doRefresh) {
		if (isStandard()) {
			return;
		}

		try {
			components.getMainView().showView(mode);
			
			boolean isViewDetailPane = mode != 0;
			
			viewMode = mode;
			
			if (getGlobalOptions().isViewDetailPane()
				!=
				isViewDetailPane) {
				getGlobalOptions().setViewDetailPane(
					isViewDetailPane);
				DeskModel.saveGlobalOptions();
			}
			
			if (doRefresh) {
				refreshActions();
			}
		} catch(RuntimeException re) {
			handle(re);
		}
	}
	
    public final void openUrlWithParams(String url, String params) {
    	// Strips one leading separator so the right one can be chosen. Example: "x?a=1" with
    	// "?b=2" opens "x?a=1&b=2", and "x" with "b=2" opens "x?b=2".
    	if (params.startsWith("?") || params.startsWith("&")) {
    		params = params.substring(1);
    	}
    	
    	String properCharacter;
    	
    	if (url.contains("?")) {
    		properCharacter = "&";
    	} else {
    		properCharacter = "?";
    	}
    	
		getUi().openUrl(url + properCharacter + params);
    }
    
    
	/**
	 * Exits the application after closing all open documents.
	 */
	public final void exitApplication(Runnable notifyAfterFinished) {
		try {
			if (isShuttingDown()) {
				return;
			}
			
			// A confirmation is asked only when more than one document is open.
			if (openDocuments.size() > 1) {
				if (!askConfirmation(
					"AllowAppExitWithMultipleDocumentsOpen", 
					AppInfo.appName, 
					"You currently have " + openDocuments.size()
						+ " open documents.  Are you sure you want to exit the application?")) {
					return;
				}
			}
			
			// Written under the same lock that isShuttingDown uses, so threads polling it, such as
			// preloadDocument, see the change.
			synchronized(this) {
				shuttingDown = true;
			}

			// If a close is declined, shuttingDown is cleared again and the pool keeps running, so
			// a later exit call can proceed.
			if (!closeOpenDocuments()) {
				synchronized(this) {
					shuttingDown = false;
				}
				return;
			}
			
			// The pool is shut down once the documents are closed.
			workPool.shutdown();
			
			Thread t = new Thread(
				new ClosingTask(this, notifyAfterFinished),
				"App Shutdown");
			
			t.start();
		} catch(RuntimeException re) {
			// Any runtime error during exit prints the trace and ends the process with code 5.
			re.printStackTrace();
			getUi().exit(5);
		}
	}

	/**
	 * Handles an error by reporting it on the UI thread.
     * 
	 * @param re the error to handle
	 */
	@Override
	public final void handle(Throwable re) {
		ConversionPanel panel = components.getConversionView();
		// Every DDException is marked silent before it is posted, so in reportError it ends in one
		// of the two plain dialogs before the report question.
		if (re instanceof DDException) {
			((DDException) re).setSilent(true);
		}
		getUi().post(new ErrorReporter(this, re, panel));
	}


    /**
     * Attempts to open the given file, no error checking.
	 */
    public final void openFile(String path) {
		File[] pdfFiles = new File[] { new File(path) };
		openFiles(pdfFiles);
    }
	
	public final void showDocumentPanel() {
		// The Standard edition's window has no files pane (no main view) to leave maximized.
		if (components.getMainView() != null) {
			components.getMainView().setMaximized(false);
		}
	}
	
	/**
	 * Runs the prompt only once per document, or once per session when no
	 * document is current.
	 */
	@Override
	protected final boolean runSuppressible(ProductInfo message,
		SuppressedErrorAndWarnings suppressedErrorsAndWarnings) {
		PdfDocumentModel doc = 
			PdfDocumentModel.current();
		// A prompt already shown for the current document, or for the session when no document is
		// current, returns true without being shown again.
		if (doc != null) {
			if (doc.getShownPrompts().contains(message.getLabel())) {
				return true;
			}
			
			doc.getShownPrompts().add(message.getLabel());
		} else {
			if (sessionCache.contains(message.getLabel())) {
				return true;
			}
			sessionCache.mark(message.getLabel());
		}
		
		return super.runSuppressible(message, suppressedErrorsAndWarnings);
	}
	
	private static PdfDocumentModel[] toDocumentArray(Collection col) {
		// The array is sized from col.size(), so callers must not change the collection during the
		// call.
		return (PdfDocumentModel[])
			col.toArray(new PdfDocumentModel[col.size()]);
	}
	
	static GlobalOptions getGlobalOptions() {
		return DeskModel.getGlobalOptions();		
	}
	
	/**
	 * Opens help by key.
	 */
	void openHelpUrl(String key) {
		try {
			openUrlWithParams(getHelpText(key),
				VERSION_QUERY );
		} catch(RuntimeException re) {
			handle(re);
		}				
	}
	
	String getRecentFile(int pos) {
		List mru = getRecentFiles();
		
		// Positions past the end of the list return an empty string rather than throwing.
		if (mru.size() > pos) {
			return (String) getRecentFiles().get(pos);
		} else {
			return "";
		}
	}
	
	private void reloadIfExternallyModified() {
		PdfDocumentModel model = 
			getActiveDocument();
		if (model == null) {
			return;
		}
		
		if (model.getState() != 3) {
			return;
		}
		
		if (!model.isModified()) { // if no external modification occurred
			return;
		}
		
		if (!getUi().showMessageDialog(
			4,
			AppInfo.appName,
			"This document has been externally modified. Would you like to reload it?")) {
			return;
		}
		
		// The document is reopened only after it closed; it keeps its display mode, so a file
		// opened from a folder still shows its folder.
		if (!closeDocument(model)) {
			return;
		}
		
		openFilesInternal(new File[] { model.getFile() }, model.getDisplayMode(), false);
	}
	
	/**
	 * Opens a recently used file on the UI thread.
	 * 
	 * @param filename
	 */
	private void openRecentAsync(File filename, boolean updates) {
		OpenRecentFileTask orft = new OpenRecentFileTask(this, filename,
			updates);
		getUi().submit(orft);
	}

	private void registerActions() {		
		// Fixed at construction time. A later setStandardOverride does not change which action
		// refreshView reads.
		detailPaneAction = isStandard() ? "viewDynamicHelpPane" :
			"viewDetailPane";
			
		registerAction("open", new RefreshTask(this));
		// Registers "recent1" through "recent5".
		for (int i = 1; i <= 5; i++) {
		registerAction("recent" + i, new RecentFileOpener(this, i));
		}
		
		registerAction("close", new ShowHelpTask(this));
		registerAction("closeSelected", new ShowSettingsTask(this));
		registerAction("closeAll", new ApplyCurrentSettingTask(this));

		registerAction("convertAndSaveCurrent", new SaveDocumentTask2(this));
		registerAction("convertAndSaveAll", new PrintTask2(this));

		registerAction("selectAll", new SetNumberTask(this));
			
		registerAction("inches", new SetUnitsInchesTask(this));
		registerAction("centimeters", new SetCentimetersTask(this));

		registerAction("marginTool", new SetViewModeOneTask(this));
		registerAction("tableTool", new SetViewModeTwoTask(this));
			
		registerAction("scan2PDF", new RefreshPreviewTask(this));
		registerAction("scanocr", new RefreshPreviewAltTask(this));
		
		registerAction("viewDetailPane", new ToggleStateTask(this));
		registerAction("viewFilesPane", new ApplyOptionsTask(this));
				
		registerAction("convertCurrent", new ConvertSelectedPagesTask(this));
		registerAction("convertSelected", new ConvertAllTask(this));
		registerAction("convertSelectedSmall", new ConvertAllAltTask(this));
		registerAction("convertAll", new ConvertCurrentTask(this));
		registerAction("convertCurrentPage", new ShowViewTask(this));
		registerAction("convertSelectedPages", new ProcessTask(this));
		
		registerAction("refresh", new UpdateTask(this));
		registerAction("previewEnabled", new ReloadTask(this));
		
		registerAction("autorefresh", new CloseDocumentTask(this));

		registerAction("profileSave", new SaveDocumentTask(this));
		registerAction("profileNew", new PrintTask(this));
		registerAction("profileRename", new RedrawTask(this));
		registerAction("profileDelete", new ToggleDisplayTask(this));
		
		registerAction("preferences", new PreferencesTask(this));
		registerAction("gettingStarted", new ApplyStyleTask(this));
		registerAction("userGuideHTML", new EnableConversionTask(this));
		registerAction("userGuidePDF", new DisableConversionTask(this));
		registerAction("onlineSupport", new ApplyPreferencesTask(this));
		
		registerAction("about", new ReloadDocumentsTask(this));
		registerAction("activate", new SaveSessionTask(this));
		registerAction("upgrade", new UpdateStatusTask(this));
		registerAction("purchase", new RefreshViewTask(this));
		registerAction("cupdates", new UpdateToolbarTask(this));
		registerAction("issue", new OpenIssueHelpTask(this));
		registerAction("buyocr", new OpenBuyOcrHelpTask(this));
		registerAction("getocr", new OpenGetOcrHelpTask(this));
		registerAction("exit", new ShowOptionsTask(this));

		registerAction("launch", new StartConversionTask(this));
		registerAction("launchDirectory", new StopConversionTask(this));
		registerAction("pause", new ShowAboutTask(this));
		registerAction("remove", new ClosePanelTask(this));

		registerAction("showConversionMessages", new ResetViewTask(this));
		
		registerAction("resume", new CloseDocumentsTask(this));
		registerAction("stop", new RefreshDocumentsTask(this));	
		
		registerMacHooks();
	}
	
	private void registerMacHooks() {
		if (OSNative.getOS() != 2) {
			return;
		}
		
		try {
			OSXAppMenuHooks oamh = new OSXAppMenuHooks(this);
			Class c = oamh.getClass();
			// The method names must match OSXAppMenuHooks exactly. Any lookup failure is printed
			// and startup continues without the menu hooks.
			FilenameCallbackBase.registerExit(oamh, c.getDeclaredMethod("exit", (Class[]) null));
            FilenameCallbackBase.registerAbout(oamh, c.getDeclaredMethod("about", (Class[]) null));
            FilenameCallbackBase.registerPreferences(oamh, c.getDeclaredMethod("preferences", (Class[]) null));
            FilenameCallbackBase.registerOpen(oamh, c.getDeclaredMethod("open", new Class[] { String.class }));
		} catch (Exception e) {
			System.err.println("Error while loading the OSXAdapter:");
			e.printStackTrace();
		}
	}
	
	private TaskBinding createTaskBinding(ConvertibleDocument cfi) {
		final TaskHost taskHost = 
			conversionPanel.getProgressPanel();
		
		ErrorReportingHandler erbc = new ErrorReportingHandler(this, cfi, taskHost,
			taskHost);
		ConversionEventHandler forStandard = new ConversionEventHandler(this, erbc);

		TaskBinding binding = new TaskBinding(forStandard, taskHost.getProgressIndicator());
		return binding;
	}
	

	private void postDelayedRunnable(Runnable r, int delay) {
		// The same runnable instance is scheduled twice, first with -1 and then with the delay, so
		// callers pass the stored runnables rather than new ones.
		getUi().postDelayed(-1, r);
		getUi().postDelayed(delay, r);	
	}
	
	private void setParamsForDocument(
		final ConversionParams copyOfSettings,
		final PdfDocumentModel activeDocument) {
		if (activeDocument == null) {
			return;
		}
		
		// Posted to the UI thread before the params are applied to the document.
		getUi().post(new TableBoundsTask(this, copyOfSettings));

		activeDocument.applyParams(copyOfSettings);

	}
	
	private RenderJob[] getSelectedOutputs(ItemModel pcfm) {
		Credentials2[] selected = pcfm.getSelectedItems();
		RenderJob[] result = new RenderJob[selected.length];
		// Every selected item must be a RenderJob, or System.arraycopy throws ArrayStoreException.
		System.arraycopy(selected, 0, result, 0, selected.length);
		return result;
	}
	
	/**
	 * Sets the active document.
	 * 
	 * @param document
	 */
	private void setActiveDocument(PdfDocumentModel document) {
		currentDocument = document;
		if (document == null) {
			getUi().setTitle(null);
		} else {
			getUi().setTitle(
				document.getDisplayName());
			// Making a document active moves its pending pool tasks up.
			workPool.setTaskNameFilter(document.getId());
		}
	}
	
	void updateStatus(PdfDocumentModel document) {
		ItemModel cftm = conversionPanel.getConvertingFiles();
		cftm.setStatus(document, document.getConversionStatus());		
	}
	
	private File getOutputFile(OutputSink od) {
		if (od instanceof PageOutputFiles) {
			PageOutputFiles fod = (PageOutputFiles) od;
			return fod.getOutputFile();
		} else {
			return null;
		}
	}
	
	void toggleTool(int newToolState) {
		DocumentToolbar dt = getDocumentToolbar();
		// Selecting the tool that is already selected clears it by setting tool 0.
		if (dt.getSelectedTool() == newToolState) {
			dt.setSelectedTool(0);
		} else {
			dt.setSelectedTool(newToolState);
		}
		
		refreshActions();
	}

	/**
	 * Returns whether the user wishes to overwrite the 
	 * file at this output descriptor. If the output does not
	 * exist, this method returns true and does not show
	 * a dialog.
	 * 
	 * @param od
	 * @return
	 */
	private boolean confirmOverwrite(OutputSink od) {
		if (!od.isClosed()) {
			return true;
		}
		
		boolean overwrite = askConfirmation("OverwriteOutput", 
			AppInfo.appName, 
			"Output file " + (od.getMode() == 1 ? od.getName() + " " : "") +
			"already exists.\nOverwrite it?");
		return overwrite;
	}
	
	private boolean isBetaExpired() {
		return ActivationManager.isTrialExpired();
	}
	
	/**
	 * Asks the user to confirm an action.
	 * 
	 * @param showCommand the name of the dialog 
	 * @param title
	 * @param message
	 * @return whether the user accepted the action
	 */
	private boolean askConfirmation(String showCommand,
			String title, String message) {
		
		PromptableAction dialog = 
			new PromptableAction(getUi(), showCommand, title, 
				message, false);
		// Unboxes the answer, so the query must return a non-null Boolean.
		return (Boolean) dialog.query(false, new Object[0]);
	}
	
	/**
	 * Updates the enabled and checked state of the actions.
	 */
	final void refreshActions() {
		boolean documentsAreOpen = openDocuments.size() > 0;
		boolean outputsAreSelected = conversionPanel.getConvertedFiles()
			.getSelectedItems().length > 0;
		boolean singleSelected = conversionPanel.getConvertedFiles()
			.getSelectedItems().length == 1;		
		final GlobalOptions options = getGlobalOptions();
		
		boolean enablePreview = options
			.isPreviewEnabled();
		
		boolean componentsNotMaximized = components.getMainView() == null
			||
			!components.getMainView().isMaximized();
		
		IActions actions = components.getActions();
		
		actions.setEnabled("close", documentsAreOpen);		
		actions.setEnabled("closeSelected", documentsAreOpen);
		actions.setEnabled("closeAll", documentsAreOpen);
		actions.setEnabled("selectAll", documentsAreOpen);
		
		// These two are enabled again below from componentsNotMaximized alone; the later call is
		// the one that takes effect.
		actions.setEnabled("inches", documentsAreOpen);
		actions.setEnabled("centimeters", documentsAreOpen);
		
		actions.setEnabled("convertAndSaveCurrent", documentsAreOpen);
		actions.setEnabled("convertAndSaveAll", documentsAreOpen);
		actions.setEnabled("convertCurrent", documentsAreOpen);
		actions.setEnabled("convertSelected", documentsAreOpen);
		actions.setEnabled("convertSelectedSmall", documentsAreOpen);
		actions.setEnabled("convertAll", documentsAreOpen);
		
		actions.setEnabled("convertCurrentPage", documentsAreOpen && componentsNotMaximized);
		actions.setEnabled("convertSelectedPages", documentsAreOpen && componentsNotMaximized);
		
		actions.setEnabled("refresh", documentsAreOpen && componentsNotMaximized);
		actions.setChecked("previewEnabled", 
			options.isPreviewEnabled());
		actions.setEnabled("autorefresh", documentsAreOpen && componentsNotMaximized);
		
		actions.setEnabled("launchDirectory", outputsAreSelected);
		actions.setEnabled("launch", outputsAreSelected);
		actions.setEnabled("remove", outputsAreSelected);
		
		actions.setEnabled("showConversionMessages", singleSelected);
		
		actions.setEnabled("inches", componentsNotMaximized);
		actions.setEnabled("centimeters", componentsNotMaximized);
		
		actions.setChecked("inches", 
			options.getPageDisplayUnit() 
			== GlobalOptions.INCHES);
		actions.setChecked("centimeters", 
			options.getPageDisplayUnit() 
			== GlobalOptions.CENTIMETERS);
		
		actions.setChecked(detailPaneAction, options.isViewDetailPane());

		// Profile and scan actions are updated only outside Standard edition. Read-only profiles
		// cannot be saved, renamed or deleted.
		if (isNotStandard()) {
			actions.setEnabled("scan2PDF", true);
			
			actions.setChecked("viewDetailPane", options.isViewDetailPane());
			actions.setChecked("viewFilesPane", viewMode == 1);
			
			ConversionParams params = getCurrentParams();
			actions.setEnabled("profileSave", !params.isReadOnly());
			actions.setEnabled("profileRename", !params.isReadOnly());
			actions.setEnabled("profileDelete", !params.isReadOnly());			
		}
		
		DocumentToolbar dt = getDocumentToolbar();
		actions.setEnabled("marginTool", dt != null && enablePreview);
		actions.setChecked("marginTool", dt != null && dt.getSelectedTool() == 1);

		actions.setEnabled("tableTool", dt != null && enablePreview);
		actions.setChecked("tableTool", dt != null && dt.getSelectedTool() == 2);
		
		refreshOcr();
		
		refreshView(false);		
		
		// The null payload is replaced by notifyUi with the margin array, or with zeros when the
		// margin tool is off.
		notifyUi("UpdateSpinners", null);
		
		components.getDialogs().putProperty("VerifyMarginValues", null);
		
		PdfDocumentModel cdm = getActiveDocument();
		if (cdm != null) {
			if (conversionPanel.getConvertingFiles().getStatus(cdm) == ConversionStatus.OCRING) {
				updateStatus(cdm);
			}
		}
	}

	void refreshView(boolean doRefresh) {
		// When the detail-pane action is unchecked, the view falls back to mode 0.
		setViewMode(components.getActions().isChecked(detailPaneAction) ?
			viewMode
			:
			0, doRefresh);
	}
	
	void reportError(Throwable re, ModalRunner runner, 
		MessageDialog dialog) {
	
		boolean sendReport = false;
		String userMessage = null;
		String fullMessage = null;

		if (re instanceof DDException) {
			DDException dde = (DDException) re;
			// Severity 5 shows a warning and returns before the silent check and before any report
			// is offered.
			if (dde.getSeverity() == 5) {
				final String mess = dde.getMessage();
				getUi().submit(new ShowWarningDialogTask(this, mess));				
				
				// No further action required.
				return;
			} else if (dde.isSilent()) {
				final String message = dde.getMessage();
				getUi().submit(new ShowErrorDialogTask(this, message));								
				return;
			}
			
			userMessage = dde.getUserMessage();
			String internalMessage = dde.getMessage();
			if (!Utils.isEmpty(internalMessage)) {
				fullMessage = userMessage + ": " + internalMessage;
			} else {
				fullMessage = userMessage;
			}
		} else {
			fullMessage = re.getClass().getName() + ": " + re.getMessage();
		}

		// Non-DDException errors, and DDExceptions without a user message, get this generic text.
		if (Utils.isEmpty(userMessage)) {
			userMessage = "Application Error: Contact Examplesoft Technical Support";
		}	
		
		userMessage += "\nWould you like to report this error to Examplesoft?";

		sendReport = dialog.showMessageDialog(4, AppInfo.appName, 
			userMessage);
		if (sendReport) {
			sendErrorReportTo(fullMessage + "\n" + Utils.stackTraceOf(
				re), runner);
		}
		
		if (sendReport) {
			Logger.getInstance().log(Level.SEVERE, 
				"Error was displayed to the user.");
		} else {
			Logger.getInstance().log(Level.SEVERE, 
				"Error was NOT displayed to the user.");
		}
		
		Logger.getInstance().log(Level.SEVERE, re);
		
		Utils.collectGarbage(); 
	}
	
	/** 
	 * Initializes a newly created document, either loading it right away
	 * or as a background task.
	 */
	void initDocument(PdfDocumentModel doc,
		boolean approach) {
		// Only documents not yet initialised are loaded here; any other state returns without
		// loading. approach true loads through loadDocument, false queues AsyncInitTask.
		if (doc.getState() == PdfDocumentModel.STATE_UNINITIALIZED) {
			LocalContext.enter();
			try {
				doc.bindToCurrentThread();
				
				if (approach) {
					loadDocument(doc, true);
				} else {
					initDocumentAsync(doc);
				}
			} finally {
				LocalContext.exit();
			}
		}
	}


	private void initDocumentAsync(final PdfDocumentModel pdm) {
		addDocumentTask(pdm, "Async Init",
			new OpenDocumentTask(this, pdm));
	}



	private void preprocessDocument(PdfDocumentModel doc) {
		WorkTask task = doc.createPreprocessTask(
			getCurrentProfile(), prompts, components.getMessenger(), getUi(),
			new OcrResultHandler(this));
		addTask(task);
	}
	
	/**  
	 * Triggers OCR on the active document based on the needs of the current preset.
	 */
	final public void refreshOcr() {
		PdfDocumentModel cdm = getActiveDocument();
		startOcr(cdm);
	}
	
	/**  
	 * Triggers OCR based on conversion needs of current preset.
	 */
	private void startOcr(PdfDocumentModel activeDocument) {
		// OCR starts only when conversion is allowed, a document is active, and the effective
		// params ask for OCR.
		if (!isConversionAllowed()) {
			return;
		}
		
		if (activeDocument == null) {
			return;
		}
		
		ConversionParams params = getEffectiveParams();
		
		if (params.getOCRMode() != ConversionParams.NO_OCR)
		{
			WorkTask task = activeDocument.createOcrTask(
				getCurrentProfile(), prompts, components.getMessenger(), getUi(), resultCallback);
			if (task != null) {
				addTask(task);
				updateStatus(activeDocument);
			}
		}
	}

	/**
	 * Reverts to preprocessed document or re-applies OCR.
	 */
	final public void toggleOcr() {
		boolean refreshSnapshot = false;
		PdfDocumentModel doc = getActiveDocument();
		if (doc == null) {
			return;
		}				
		
		// Locks on the document so the state test and the revert or apply happen as one step with
		// respect to others locking it.
		synchronized(doc) {
			if (doc.getOcrProgress() == 1) {
				doc.resetOcr();
			} else {
				doc.requestOcr();
				refreshSnapshot = true;
			}
		}
		
		components.getDocumentView().invalidate(true); 
		
		if (refreshSnapshot) {
			refreshActions();
		}
	}

	/**
	 * Saves settings.
	 */
	final public void saveSettings() {
		try {
			Logger.getInstance().flush();
			
			if (!headless) {
				DeskModel.saveProfiles();
				DeskModel.saveGlobalOptions();
			}
		} catch(RuntimeException re) {
			handle(re);
		}
	}
	
	private void firstRunCheck() {
		// A missing or non-true value counts as a first run. The flag is stored after the guide
		// has been shown, so the guide appears once per user preferences.
		boolean firstRun = 
			!Utils.toBoolean(OSAppPreferences
				.get("FirstRun"));
		
		if (firstRun) {
			// The licence is agreed to at the first windowed start; declining it, or a console
			// start before it was agreed to, ends the program.
			if (components.getAuxPanel().invoke() != Invocable.RESULT_SUCCESS) {
				getUi().exitLater(5);
				return;
			}
			showStartupPage();
			OSAppPreferences.set("FirstRun", "true");
		}
		
		uninstallOldVersion();
	}
		
	private void uninstallOldVersion() {
		if (OSNative.getOS() != 2) {
			return;
		} 
		
		File f = new File("/Applications/deskUNPDF for Mac");
		if (!f.exists()) {
			return;
		}
		
		// Asking requires "UninstallUNPDF3" to be registered, which attach does before
		// firstRunCheck.
		if (!(Boolean) prompts.ask("UninstallUNPDF3", false)) {
			return;
		}

		try {
			Runtime.getRuntime().exec(
				new String[] { "open", "/Applications/deskUNPDF.app/Contents/UninstallHelper/Uninstall deskUNPDF.app" });
		} catch (Exception e) {
			handle(e);
			return;
		}
		
		getUi().quit();
	}
	
	/**
	 * Sends an error report while showing a modal progress.
	 */
	private void sendErrorReportTo(final String report, ModalRunner ui) {
		// -1 is passed as the progress value for a task of unknown length.
		final int DONE = -1; // unknown progress
		ConvertibleDocument porst = new PasswordCheck(this,
				"Sending error report to Examplesoft's servers...", DONE, 
				report);
							
		ui.runWorkModal(porst, 
			1,
			"Sending Report",
			true);		
	}
	
	final boolean sendReport(String message) {
		Hashtable fields = new Hashtable();
		// Hashtable rejects null values, so each of these values must be non-null or put throws
		// NullPointerException.
		fields.put("unm", System.getProperty("user.name"));
		fields.put("mnm", "");
		fields.put("app", AppInfo.appName);
		fields.put("ddtype", String.valueOf(AppInfo.buildType));
		fields.put("rmaj", String.valueOf(AppInfo.majorVersion));
		fields.put("rmin", String.valueOf(AppInfo.minorVersion));
		fields.put("build", AppInfo.build);
		fields.put("pid", AppInfo.partner);
		fields.put("actcode", ActivationManager.getActivationText());
		fields.put("serial", ActivationManager.getSerial());
		fields.put("msg", message);
		HttpPostClient hpc = new HttpPostClient();
		// The setting app.errorreport.url, where given, points the report at another server.
		String url = AppSettings.getInstance().getProperty("/app.properties", "app.errorreport.url", false);
		String result = hpc.post(Utils.isEmpty(url) ? "https://www.examplesoft.example/err.asp" : url, fields);
		// Any reply containing the marker counts as rejected; every other reply counts as
		// accepted.
		if (result.contains("*error*")) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Returns whether unlimited files can be opened.
	 */
	public final boolean isUnlimited() {
		return canOpenUnlimitedFiles();
	}

	private void loadDocument(final PdfDocumentModel pdm, boolean asyncApproach) {
		
		final ItemModel cftm = 
			conversionPanel.getConvertingFiles();
		
		// The password prompt is registered only on the asyncApproach path and removed otherwise,
		// before the prompts are handed to the document.
		if (asyncApproach) {
			prompts.register(
				components.getSettings().create("PDFPassword", null));
		} else {
			prompts.unregister("PDFPassword");
		}
		
		pdm.open(prompts);
		// An opened file goes to the top of the recent list; one that cannot be opened leaves it.
		openRecentAsync(pdm.getFile(), pdm.getState() != PdfDocumentModel.STATE_INVALID);
		
		getUi().submit(new TooltipUpdateTask(this, cftm, pdm));
		
		// If the document hasn't been decrypted, attempting OCR will
		// just fail.
		if (pdm.requiresPassword()) {
			return;
		}			
						
		if (pdm.getState() != 3) {
			return;
		}
				
		try {
			preprocessDocument(pdm);
		} catch (Exception e) {
			// The document is disposed before the wrapped error is thrown, so callers must not use
			// it afterwards.
			pdm.closeDocuments();
			throw new DDException(5, "Error preprocessing " + pdm.getDisplayName(), e);
		}
		
		Runnable runnable = new DocumentStatusTask(this, pdm);		 
		getUi().submit(runnable);
	}
}
