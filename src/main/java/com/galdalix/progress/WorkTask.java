/*
 * Contract for work run by WorkPool: name and description identify it, state reports NEW or
 * FINISHED, execute does the work, and the pool calls cleanup when it drops the task.
 */
package com.galdalix.progress;

public abstract interface WorkTask
{

    public static final int STATE_NEW = 0;

    public static final int STATE_FINISHED = 1;

    public abstract String getName();

    public abstract String getDescription();

    public abstract int getState();

    public abstract void execute();

    public abstract void cleanup();
    
}
