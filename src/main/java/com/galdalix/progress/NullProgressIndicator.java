/*
 * ProgressIndicator whose every method does nothing, including scheduleUpdate, so the supplied
 * callback is never run. LockingTaskHost hands out a shared instance.
 */
package com.galdalix.progress;

public class NullProgressIndicator implements ProgressIndicator {

    @Override
    public final void begin() {
    }

    @Override
    public final void setValue(int value) {
    }

    @Override
    public final void end() {
    }

    @Override
    public final void hide() {
    }

    @Override
    public final void setFraction(double fraction) {
    }

    @Override
    public final void scheduleUpdate(int intervalMs, Runnable onUpdate) {
    }

}
