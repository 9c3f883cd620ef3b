/*
 * Declares what a controller can ask of its user interface: status and title text, messages,
 * yes/no prompts, opening URLs, refresh, quitting, exit and restart. It also takes task
 * scheduling, dialogs and file choosing from the interfaces it extends.
 */
package com.galdalix.controller;

import com.galdalix.common.app.MessageDialog;
import com.galdalix.common.app.ProductInfo;
import com.galdalix.common.app.TaskScheduler;

public interface Ui extends TaskScheduler, MessageDialog, FileChooser
{
	/**
	 * Distinct bits, so they can be combined: FLAG_INFO | FLAG_WARNING is 3.
	 */
	public static final int FLAG_INFO = 0x1, FLAG_WARNING = 0x2, FLAG_ERROR = 0x4;


	void init();
	void shutdown();
	
	void setStatus(String status);

	void setTitle(String title);

	boolean showMessage(ProductInfo message);

	int askYesNoAlways(String key, String title, String message);

	boolean askYesNo(String title, String message);

	void openUrl(String url);

  void quit();
	
	void openExternal(String url);
	
	void refresh();

	void setLabel(String message);
	
	
	void exitLater(int exitCode);
	
	void exit(int exitCode);

	/**
	 * Starts the program again and ends this one.
	 */
	void restart();

}
