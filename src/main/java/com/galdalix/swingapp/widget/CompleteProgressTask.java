/*
 * Queued by the monitor's hide call; it leaves indeterminate mode and fills the bar to its
 * maximum, but keeps it visible.
 */
package com.galdalix.swingapp.widget;

    class CompleteProgressTask implements Runnable {
        final ProgressBarMonitor owner;

        CompleteProgressTask(final ProgressBarMonitor $owner) {this.owner = $owner;}

        @Override
        public final void run() {
            this.owner.bar.setIndeterminate(false);
            this.owner.bar.setValue(this.owner.bar.getMaximum());
        }
    }
