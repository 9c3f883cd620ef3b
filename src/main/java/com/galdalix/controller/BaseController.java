/*
 * Base for controllers that keeps a map from action names to Runnables. Subclasses fill the map
 * with registerAction, and runAction runs the entries. The class also holds the Ui that subclasses
 * set and reads help text from a properties resource through AppSettings. It decides whether to
 * ask the user about a suppressible message through that Ui.
 */
package com.galdalix.controller;

import com.galdalix.common.app.ProductInfo;
import com.galdalix.common.app.SuppressedErrorAndWarnings;
import com.galdalix.common.util.AppSettings;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseController implements Controller
{
	Ui ui;
	private static final String helpPath = "/help.properties";
	private Map actions = new HashMap();
	
	public final void runAction(String action)
	{
		// An unregistered name gives null here, and the next line then throws
		// NullPointerException.
		Runnable r = getAction(action);
		r.run();
	}
	
	public final String getHelpText(String key)
	{
		return getHelp(key, true);
	}

	public final Ui getUi()
	{
		return ui;
	}

	public Runnable getAction(String action)
	{
		return (Runnable)actions.get(action);
	}

	public final String getHelp(String key, boolean required)
	{
		return AppSettings.getInstance().getProperty(helpPath, key, true);
	}

	protected BaseController()
	{
		// hidden constructor
	}
	
	protected final void registerAction(String action, Runnable r)
	{
		actions.put(action, r);
	}

	protected void setUi(Ui ui)
	{
		this.ui = ui;
	}

	protected boolean runSuppressible(ProductInfo message, SuppressedErrorAndWarnings sew)
	{
		boolean result = true;

		// The Ui is used only when not headless, when nothing is suppressed globally and when the
		// message label is not in the suppressed set. Otherwise true is returned at once.
		if (!isHeadless() && !sew.isSuppressAll() && !sew.containsKey(message.getLabel()))
		{
			result = false;
			
			final ProductInfo finalMessage = message;
			final SuppressedErrorAndWarnings finalSEW = sew;
			// A one-element array lets the task write its answer back, since captured locals
			// cannot be reassigned.
			final boolean[] finalResult = new boolean[] { result };
			
			ui.post(new SuppressibleTask(this, finalMessage, finalSEW, finalResult));
			// Read right after post, so this reflects the task's answer only if post ran the task
			// before returning, as the console post does. Otherwise it stays false.
			result = finalResult[0];
		}
		
		return result;
	}

	protected boolean isHeadless()
	{
		return false;
	}
}
