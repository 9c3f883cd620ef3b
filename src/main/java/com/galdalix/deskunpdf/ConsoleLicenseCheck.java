/*
 * Refuses console use: it shows a message telling the user to run the windowed application and
 * accept the license first, calls exitLater(5) on BatchConverter's exit handler, and returns 1.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.app.AppInfo;
import com.galdalix.controller.Invocable;

final class ConsoleLicenseCheck implements Invocable
{
	@Override
	public int invoke()
	{
		BatchConverter.exitHandler.showMessageDialog(2, "" + AppInfo.title + "",
				"You must first run " + AppInfo.title
				+ " as a windowed application and consent to the license agreement"
				+ " before running this application in console mode.");
		BatchConverter.exitHandler.exitLater(5);
		return 1;
	}
}
