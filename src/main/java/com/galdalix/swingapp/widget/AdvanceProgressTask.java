/*
 * Adds a rounded step to the owning monitor's progress bar; setFraction queues it so it runs on
 * the Swing event thread.
 */
package com.galdalix.swingapp.widget;

    class AdvanceProgressTask implements Runnable {
        final ProgressBarMonitor owner;
        final double             amount;

        AdvanceProgressTask(final ProgressBarMonitor $owner, final double $amount) {
            this.owner = $owner;
            this.amount = $amount;
        }

        @Override
        public final void run() {
            // Math.round returns a long, so the sum is cast back to int; an amount of 2.6 on a
            // value of 40 gives 43.
            this.owner.bar.setValue((int) (this.owner.bar.getValue() + Math.round(this.amount)));
        }
    }
