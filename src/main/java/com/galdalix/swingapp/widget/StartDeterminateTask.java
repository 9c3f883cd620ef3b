/*
 * Switches the bar to determinate mode with a fresh range: it zeroes the value, sets the new
 * maximum and then shows the bar.
 */
package com.galdalix.swingapp.widget;

    class StartDeterminateTask implements Runnable {
        final ProgressBarMonitor owner;
        final int                max;

        StartDeterminateTask(final ProgressBarMonitor $owner, final int $max) {
            this.owner = $owner;
            this.max = $max;
        }

        @Override
        public final void run() {
            this.owner.bar.setIndeterminate(false);
            this.owner.bar.setValue(0);
            // With a maximum of 100, four setFraction calls of 25 each fill the bar.
            this.owner.bar.setMaximum(max);
            this.owner.bar.setVisible(true);
        }
    }
