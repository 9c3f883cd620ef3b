/*
 * Contract for a progress display: begin and end bracket the work, value or fraction calls update
 * it, and scheduleUpdate registers a timed callback.
 */
package com.galdalix.progress;

public interface ProgressIndicator
{

    public abstract void begin();

    public abstract void setValue(int value);

    public abstract void setFraction(double fraction);

    public abstract void hide();

    public abstract void end();

    public abstract void scheduleUpdate(int intervalMillis, Runnable onUpdate);

}
