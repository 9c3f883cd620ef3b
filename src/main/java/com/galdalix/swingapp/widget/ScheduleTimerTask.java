/*
 * Runs on the event thread to keep one Swing timer per task in the monitor's map. A delay of -1
 * stops and removes an existing timer, or does nothing if there is none. Any other delay starts a
 * new timer or reschedules the existing one.
 */
package com.galdalix.swingapp.widget;

import javax.swing.Timer;

    class ScheduleTimerTask implements Runnable {
        final ProgressBarMonitor owner;
        final Runnable           task;
        final int                delay;

        ScheduleTimerTask(
                final ProgressBarMonitor $owner,
                final Runnable $run,
                final int $delay) {
            this.owner = $owner;
            this.task = $run;
            this.delay = $delay;
        }

        @Override
        public final void run() {
            final Timer timer = this.owner.timers.get(this.task);
            if (timer == null) {
                if (this.delay == -1) {return;}
                final Timer t = new Timer(this.delay, new TimerRunListener(this));
                this.owner.timers.put(this.task, t);
                t.start();
            } else {
                if (this.delay == -1) {
                    timer.stop();
                    this.owner.timers.remove(this.task);
                } else {
                    timer.stop();
                    timer.setDelay(this.delay);
                    // restart waits the initial delay before the first tick, so setting both
                    // values to 500 puts the next run 500 ms away.
                    timer.setInitialDelay(this.delay);
                    timer.restart();
                }
            }
        }
    }
