/*
 * Bundles the twenty collaborators the controller works through: UI views and panels, dialogs,
 * listeners, settings and persistence, prompts, a task runner and a shutdown hook. The constructor
 * stores each argument unchanged, and every getter returns its field as is. Other classes reach
 * parts of the UI through it, e.g. the progress listener, the conversion view and the dialogs.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.common.app.PromptDisplayer;
import com.galdalix.common.app.PromptFactory;
import com.galdalix.controller.IActions;
import com.galdalix.controller.Invocable;
import com.galdalix.controller.StartupInvocable;
import com.galdalix.controller.Ui;
import com.galdalix.progress.TaskListener;

public class ControllerComponents {
	
	/**
	 * Fields are written only in the constructor and no setter exists, so the set of collaborators
	 * is fixed once the object is built.
	 */
	private IActions actions;
	private Ui mainController;
	private DocumentView documentView;
	private GlobalOptionsModifier optionsProvider;
	private DialogHandler dialogs;
	private DocumentListener2 documentListener;
	private ConversionStatusListener progressListener;
	private MainWindowView mainView;
	private SettingsStore persistence;
    private Refreshable taskRunner;
    private ConversionPanel conversionView;
    private Invocable primaryPanel;
    private Invocable secondaryPanel;
    private StartupInvocable helper;
    private IOCROptionsDialog ocrDialog;
    private PromptFactory settings;
    private Invocable auxPanel;
    private ShutdownHook shutdownHook;
    private PromptDisplayer messenger;
    private TaskListener notifier;
    
    /**
     * Parameter order differs from field order (documentListener comes before documentView), and
     * three parameters share the Invocable type, so callers must follow this exact list; a swap of
     * same-typed arguments still compiles.
     */
    public ControllerComponents(IActions actions, Ui mainController, DocumentListener2 documentListener, 
    	DocumentView documentView, GlobalOptionsModifier optionsProvider, DialogHandler dialogs, 
    	MainWindowView mainView, SettingsStore persistence, Refreshable taskRunner, PromptDisplayer messenger,
        ConversionPanel conversionView, ConversionStatusListener progressListener, Invocable primaryPanel, 
        Invocable secondaryPanel, Invocable auxPanel, StartupInvocable helper, IOCROptionsDialog ocrDialog, 
        PromptFactory settings, TaskListener notifier, ShutdownHook shutdownHook) {
		this.actions = actions;
		this.mainController = mainController;
    	this.documentView = documentView;
    	this.documentListener = documentListener;
    	this.optionsProvider = optionsProvider;
    	this.dialogs = dialogs;
		this.mainView = mainView;
		this.messenger = messenger;
		this.persistence = persistence;
	    this.taskRunner = taskRunner;
	    this.conversionView = conversionView;
	    this.progressListener = progressListener;
	    this.primaryPanel = primaryPanel;
	    this.secondaryPanel = secondaryPanel;
	    this.auxPanel = auxPanel;
	    this.helper = helper;
	    this.ocrDialog = ocrDialog;
	    this.settings = settings;
	    this.notifier = notifier;
	    this.shutdownHook = shutdownHook;
	}
    public final IActions getActions() { return actions; }
	public final Ui getMainController() { return mainController; }
	public final DocumentListener2 getDocumentListener() { return documentListener; }
	/**
	 * No getter checks for null; a component passed as null comes back as null, and
	 * ConversionEventHandler tests getProgressListener for null before each use.
	 */
	public final ConversionStatusListener getProgressListener() { return progressListener; }
	public final GlobalOptionsModifier getOptionsProvider() { return optionsProvider; }
	public final DocumentView getDocumentView() { return documentView; }
	public final MainWindowView getMainView() { return mainView; }
	public final PromptDisplayer getMessenger() { return messenger; }
	public final SettingsStore getPersistence() { return persistence; }
	public final Refreshable getTaskRunner() { return taskRunner; }
	public final DialogHandler getDialogs() { return dialogs; }
	public final ConversionPanel getConversionView() { return conversionView; }
    public final Invocable getPrimaryPanel() { return primaryPanel; }
    public final Invocable getSecondaryPanel() { return secondaryPanel; }
    public final StartupInvocable getHelper() { return helper; }
    public final IOCROptionsDialog getOcrDialog() { return ocrDialog; }
    public final PromptFactory getSettings() { return settings; }
    public final Invocable getAuxPanel() { return auxPanel; }
    public final TaskListener getNotifier() { return notifier; }
    public final ShutdownHook getShutdownHook() { return shutdownHook; }
}
