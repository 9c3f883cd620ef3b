/*
 * On shutdown, rebuilds the Open Recent menu from actions recent1 to recent5, skipping any with
 * empty text, so only the filled slots appear, in order.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.controller.ShutdownHook;
import com.galdalix.swingapp.action.Action;

class RecentMenuRefresher implements ShutdownHook
{
	final DeskUNPDFApplicationWindow window;
	RecentMenuRefresher(DeskUNPDFApplicationWindow window_)
	{
		this.window = window_;
	}
	@Override
	public void onShutdown()
	{
		{
			window.openRecent.removeAll();
			for (int i = 1; i <= 5; i++)
			{
				Action a = window.actions.getAction("recent" + i);
				if (a.getText().length() == 0)
					continue;
				window.openRecent.add(a);
			}
		}
	}
}
