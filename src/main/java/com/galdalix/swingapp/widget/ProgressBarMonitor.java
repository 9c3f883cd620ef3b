/*
 * Drives a JProgressBar through the progress interface. Each method only queues a task with
 * invokeLater, so bar changes happen on the Swing event thread in call order. begin shows an
 * indeterminate bar, setValue restarts at zero with the given maximum, setFraction adds a rounded
 * step, and hide fills the bar. end fills the bar, then hides it. scheduleUpdate manages one
 * repeating timer per runnable.
 */
package com.galdalix.swingapp.widget;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.galdalix.progress.ProgressIndicator;

public class ProgressBarMonitor implements ProgressIndicator {

    public ProgressBarMonitor(final JProgressBar $bar) {this.bar = $bar;}

    @Override
    public final void begin() {
        SwingUtilities.invokeLater(new ShowIndeterminateTask(this));
    }

    @Override
    public final void setValue(final int $totalDigits) {
        SwingUtilities.invokeLater(new StartDeterminateTask(this, $totalDigits));
    }

    @Override
    public final void setFraction(final double $value) {
        SwingUtilities.invokeLater(new AdvanceProgressTask(this, $value));
    }

    @Override
    public final void hide() {
        SwingUtilities.invokeLater(new CompleteProgressTask(this));
    }

    @Override
    public final void end() {
        this.hide();
        SwingUtilities.invokeLater(new HideProgressTask(this));
    }

    @Override
    public final void scheduleUpdate(final int $delay, final Runnable $run) {
        SwingUtilities.invokeLater(new ScheduleTimerTask(this, $run, $delay));
    }

    // internal members
    JProgressBar       bar;
    /**
     * Read and written only by ScheduleTimerTask on the event thread, keyed by the scheduled
     * runnable.
     */
    Map<Runnable, Timer> timers = new HashMap<Runnable, Timer>(); // used to track scheduled timers
}
