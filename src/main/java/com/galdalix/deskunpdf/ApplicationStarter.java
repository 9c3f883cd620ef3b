/*
 * Adapts a RunOnceHandler to Runnable, so its runOnce call can be passed to any code that runs a
 * Runnable.
 */
package com.galdalix.deskunpdf;

import com.galdalix.swingapp.app.RunOnceHandler;

final class ApplicationStarter implements Runnable
{
	final RunOnceHandler target;
	ApplicationStarter(RunOnceHandler target)
	{
		this.target = target;
	}
	@Override
	public final void run()
	{
		target.runOnce();
	}
}
