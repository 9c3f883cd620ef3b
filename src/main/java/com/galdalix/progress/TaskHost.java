/*
 * Contract for the host that displays a running task: an owner lock, task and subtask names,
 * buttons enabled by bit pattern, a progress indicator and error reporting.
 */
package com.galdalix.progress;

public abstract interface TaskHost
{
    
    public static final int BUTTONS_NONE = 0;

    /**
     * Each button flag is a single bit meant to be combined. For example, BUTTON_FLAG_2 +
     * BUTTON_FLAG_8 is 10. BUTTONS_DEFAULT equals BUTTONS_NONE, 0.
     */
    public static final int BUTTON_FLAG_2 = 1 << 1;

    public static final int BUTTON_FLAG_4 = 1 << 2;

    public static final int BUTTON_FLAG_8 = 1 << 3;

    public static final int BUTTON_FLAG_16 = 1 << 4;

    public static final int BUTTONS_DEFAULT = 0;
    
    public abstract Object getOwner();

    public abstract void lock(Object owner);

    public abstract void unlock(Object owner);

    public abstract void setTaskName(String taskName);

    public abstract void setSubtaskName(String subtaskName);

    public abstract void enableButtons(int pattern);

    public abstract ProgressIndicator getProgressIndicator();

    public abstract void setError(String id, Throwable error);
}
