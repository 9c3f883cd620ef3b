/*
 * Adapts a Runnable to the ActionListener a Swing Timer needs, so each tick runs the task on the
 * event dispatch thread; postDelayed keys its timers by that task.
 */
package com.galdalix.swingapp.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RunnableTimerListener
    implements ActionListener
{
    final Runnable task;
    final SwingAppController owner;

    RunnableTimerListener(SwingAppController owner, Runnable runnable)
    {
        this.owner = owner;
        task = runnable;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        task.run();
    }
}
