/*
 * Declares what callers need from an application controller: its Ui, help text, named actions,
 * file opening, status flags and recent files.
 */
package com.galdalix.controller;

import java.io.File;
import java.util.List;

public interface Controller
{

  Ui getUi();
	
	String getHelp(String key, boolean required);
	
	Runnable getAction(String action);
	
	void openFiles(File[] files);
	
	boolean isBusy();

	boolean isReady();

	void runOnUi(Runnable r);
	
	List getRecentFiles();

	boolean isPro();

	boolean isTrialMode();
	
}
