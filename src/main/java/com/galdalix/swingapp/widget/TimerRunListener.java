/*
 * Fires on each timer tick and runs the task held by its ScheduleTimerTask, repeating until the
 * task is cancelled with a delay of -1.
 */
package com.galdalix.swingapp.widget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimerRunListener implements ActionListener {
    final ScheduleTimerTask owner;

    TimerRunListener(final ScheduleTimerTask $owner) {this.owner = $owner;}

    @Override
    public final void actionPerformed(final ActionEvent $e) {
        this.owner.task.run();
    }
}
