/*
 * When run, builds the main window from the launch arguments, calls init before setVisible(true),
 * and so shows it fully set up.
 */
package com.galdalix.deskunpdf;

final class ApplicationWindowLauncher implements Runnable
{
	final String args[];
	ApplicationWindowLauncher(String args[])
	{
		this.args = args;
	}
	@Override
	public final void run()
	{
		DeskUNPDFApplicationWindow applicationWindow =
			new DeskUNPDFApplicationWindow(args);
		applicationWindow.init();
		applicationWindow.setVisible(true);
	}
}
