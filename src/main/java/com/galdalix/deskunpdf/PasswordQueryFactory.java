/*
 * Console counterpart of the prompt factories: "PDFPassword" yields a PasswordQuery, and any other
 * type yields null.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.app.Prompt;
import com.galdalix.common.app.PromptFactory;

final class PasswordQueryFactory implements PromptFactory
{
	@Override
	public Prompt create(String type, Object guiArgument)
	{
		if (type.equals("PDFPassword"))
			return new PasswordQuery(this);
		return null;
	}
}
