/*
 * Asks the console user for the password of the current PDF document and passes the typed text to
 * the batch controller; the query itself always returns null, so the answer travels only through
 * that controller call.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.app.Prompt;
import com.galdalix.controller.console.ConsoleUi;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;

class PasswordQuery implements Prompt
{
	final PasswordQueryFactory factory;
	PasswordQuery(PasswordQueryFactory pqf_)
	{
		factory = pqf_;
	}
	@Override
	public String getAlias()
	{
		return "PDFPassword";
	}
	@Override
	public Object query(boolean cancellable, Object guiArgument[])
	{
		// A ClassCastException results here unless the batch exit handler is a ConsoleUi.
		ConsoleUi ui = (ConsoleUi) BatchConverter.exitHandler;
		PdfDocumentModel file = PdfDocumentModel.current();
		String password = ui.askText("Password Required",
				file.getDisplayName()+" is password-protected. Please enter the password",
				"", "OK", "Cancel");
		BatchConverter.controller.applyPassword(file, password);
		return null;
	}
}
