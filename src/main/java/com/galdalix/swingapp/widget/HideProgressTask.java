/*
 * Hides the monitor's progress bar; end queues it after the fill-to-maximum task, so the bar is
 * filled before it disappears.
 */
package com.galdalix.swingapp.widget;

    class HideProgressTask implements Runnable {
        final ProgressBarMonitor owner;

        HideProgressTask(final ProgressBarMonitor $owner) {this.owner = $owner;}

        @Override
        public final void run() {
            this.owner.bar.setVisible(false);
        }
    }
