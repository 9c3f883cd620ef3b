/*
 * Applies a bit mask to the panel's pause, resume and stop actions on the event thread, then lays
 * the panel out again.
 */
package com.galdalix.swingapp.widget;

class EnableButtonsTask implements Runnable {
	EnableButtonsTask(ProgressItemCompositeFlat progressItemComposite, int mask) {
		this.progressItemComposite = progressItemComposite;
		this.mask = mask;
	}
	final ProgressItemCompositeFlat progressItemComposite;
	final int mask;
	@Override
	public final void run() {
		// Each bit turns on one action: 8 pause, 16 resume, 2 stop. For example, mask 10 (8|2)
		// enables pause and stop and disables resume.
		progressItemComposite.setActionEnabled("pause", mask, 8);
		progressItemComposite.setActionEnabled("resume", mask, 16);
		progressItemComposite.setActionEnabled("stop", mask, 2);
		progressItemComposite.doLayout();
	}
}
