/*
 * Creates the GUI password dialog for the "PDFPassword" prompt type using BatchConverter's static
 * window and controller; any other type yields null, and guiArgument is ignored.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.app.Prompt;
import com.galdalix.common.app.PromptFactory;
import com.galdalix.deskunpdf.widgets.PDFPasswordDialog;

final class PDFPasswordDialogFactory implements PromptFactory
{
	@Override
	public Prompt create(String type, Object guiArgument)
	{
		if (type.equals("PDFPassword"))
			return new PDFPasswordDialog(BatchConverter.applicationWindow, BatchConverter.controller);
		return null;
	}
}
