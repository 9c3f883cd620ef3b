/*
 * Kills a stalled process: every 15 seconds it checks whether lastActivityTime moved and, if not,
 * sets aborted and destroys the process, until terminate is set.
 */
package com.galdalix.nativepdf;

import com.galdalix.common.util.Utils;

class ExtractionWatchdog implements Runnable
{
	private ExtractionState state;

	ExtractionWatchdog(ExtractionState state)
	{
		this.state = state;
	}

	@Override
	public final void run()
	{
		while (!this.state.terminate)
		{
			long last = this.state.lastActivityTime;
			Utils.sleep(15000L);

			// A zero time never triggers a kill.
			if (!this.state.terminate && last == this.state.lastActivityTime && last != 0)
			{
				System.out.println("Terminating font extraction process because it's taking too long.");
				this.state.aborted = true;
				this.state.process.destroy();
			}
		}
	}
}
