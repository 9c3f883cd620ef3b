package com.galdalix.deskunpdf.options;

import com.galdalix.deskunpdf.controller.SettingsEntry;

import javax.swing.JFrame;

/**
 * Dialog that, on OK, wraps the ProfileDialog value in a new SettingsEntry returned by getResult.
 */
public class NewProfileDialog extends ProfileDialog
{
	// PUBLIC
	public final SettingsEntry getResult()
	{
		return result;
	}

	@Override public final void onOK()
	{
		// result stays null until onOK runs.
		result = new SettingsEntry();
		result.value = getValue(); 
	}

	// CTOR
	public NewProfileDialog(JFrame frame)
    {
		super(frame, "New Profile", "Create a New Profile",
					"Save your current settings as a new profile.",
					null);
    }

	// ******************************* FIELDS	
	private SettingsEntry result;	// [out]
}
