/*
 * Same prompt mapping as PDFPasswordDialogFactory, but bound to a given window: "PDFPassword"
 * yields a PDFPasswordDialog owned by that window and using its controller, while any other type
 * yields null.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.app.Prompt;
import com.galdalix.common.app.PromptFactory;
import com.galdalix.deskunpdf.widgets.PDFPasswordDialog;

class PDFPasswordDialogProvider implements PromptFactory
{
	final DeskUNPDFApplicationWindow window;
	PDFPasswordDialogProvider(DeskUNPDFApplicationWindow window_)
	{
		this.window = window_;
	}
	@Override
	public Prompt create(String type, Object guiArgument)
	{
		if (type.equals("PDFPassword"))
			return new PDFPasswordDialog(window, window.controller);
		return null;
	}
}
