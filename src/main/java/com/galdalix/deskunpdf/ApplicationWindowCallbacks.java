/*
 * Adapts the application window to the controller's options, dialog, settings and refresh
 * interfaces, so controller code can drive the window without depending on it directly. Action
 * enable and check calls go to the window's action set. Dialog-style calls either open a
 * modal-style dialog and return its result, or forward to the current profile or the options view.
 * All state lives in the shared window, so each callback reads whatever that window currently
 * holds. refresh swaps the running app for a new scan engine frame.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.controller.DialogHandler;
import com.galdalix.deskunpdf.controller.GlobalOptionsModifier;
import com.galdalix.deskunpdf.controller.Refreshable;
import com.galdalix.deskunpdf.controller.SettingsEntry;
import com.galdalix.deskunpdf.controller.SettingsStore;
import com.galdalix.deskunpdf.options.GlobalOptionsDialog;
import com.galdalix.deskunpdf.options.NewProfileDialog;
import com.galdalix.deskunpdf.options.RenameProfileDialog;
import com.galdalix.scan.ScanEngine;
import com.galdalix.scan.ScanEngineFactory;
import com.galdalix.stingray.options.GlobalOptions;
import com.galdalix.swingapp.app.NativeServices;

import java.awt.Window;

import javax.swing.JFrame;

class ApplicationWindowCallbacks implements GlobalOptionsModifier, DialogHandler, SettingsStore, Refreshable {
	/**
	 * The only state here: every callback reads its actions, currentProfile, optionsView, app and
	 * controller fields at call time.
	 */
	final DeskUNPDFApplicationWindow window;
	ApplicationWindowCallbacks(final DeskUNPDFApplicationWindow window) {
		this.window = window;
	}
	public final void setActionEnabled(String actionId, boolean enabled) {
		window.actions.setEnabled(actionId, enabled);
	}

	public final boolean isActionChecked(String actionId) {
		return window.actions.isChecked(actionId);
	}

	public final void setActionChecked(String actionId, boolean checked) {
		window.actions.setChecked(actionId, checked);
	}

	// GlobalOptionsModifier
	@Override
	public final GlobalOptions apply(GlobalOptions options) {
		// The incoming options seed the dialog, and apply returns whatever getResult holds once
		// setVisible(true) returns.
		GlobalOptionsDialog dialog = new GlobalOptionsDialog(window, options, window.app);
		dialog.setVisible(true);
		return dialog.getResult();
	}

	///////////////////////////////////////////////////////////////////////////

	// DialogHandler
	@Override
	public final String getStatusText() { return window.currentProfile.getCurrentProfileName(); }

	@Override
    public final void setStatusText(final String s) {
		// The name is stored before the options view is notified, so the view reads the new name
		// when it reacts.
		window.currentProfile.setCurrentProfileName(s);
		window.optionsView.onCurrentProfileChanged();
	}
	
	@Override
	public final void clearStatus() { window.optionsView.commitCurrentChanges(); }

	@Override
	public final void showDialog(final String message, final String helpId) { window.optionsView.showOption(message, helpId); }

	@Override
	public final void putProperty(final String name, final Object value) { 
		window.optionsView.sendMessage(name, value);
	}
	
	///////////////////////////////////////////////////////////////////////////

	@Override
	public final SettingsEntry getSettingsEntry() {
		// A new dialog is built per call, so no result carries over between calls.
		final NewProfileDialog app = new NewProfileDialog(window);
		app.invoke();
		return app.getResult();
	}

	@Override
	public final String getSettingValue(final String name) {
		final RenameProfileDialog renaming = new RenameProfileDialog(window, name);
		renaming.invoke();
		return renaming.getResult();
	}

	@Override
	public final void save() {
		window.currentProfile.refresh();
	}

	@Override
	public final void dismissDialog() {
		window.optionsView.updateImage();
	}
	
	@Override
	public final void refresh() {
		final Window modalWindow = this.window;
		// The window is disabled before the app is shut down, so it takes no input while the scan
		// engine is created and shown.
		modalWindow.setEnabled(false);
        window.app.shutdown();
		final ScanEngine scanEngine = ScanEngineFactory.create(new AlreadyOpenChecker(this), NativeServices.instance.createFileSelector(window));
		// Trial mode is the inverse of the controller's activation state.
		scanEngine.setTrial(!window.controller.isActivated());
		// A one-element array gives the close listener a mutable cell it can write, which a plain
		// local could not provide.
		final boolean[] flag = new boolean[1];
		// The factory's engine must also be a JFrame, or this cast throws ClassCastException.
		final JFrame app = (JFrame) scanEngine;
		app.addWindowListener(new SaveOnCloseListener(this, flag, modalWindow, scanEngine));
		// The frame is shown by a task submitted to the app rather than directly in this call.
		window.app.submit(new ShowFrameTask(this, app));
	}
	
	///////////////////////////////////////////////////////////////////////////
}
