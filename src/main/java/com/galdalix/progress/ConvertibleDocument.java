package com.galdalix.progress;

import java.util.Iterator;

/**
 * Work that a WorkQueue runs: a state (0 ready, 1 running, 2 pause requested, 3 paused, 4 stop
 * requested, 5 stopped, 6 done, 7 failed) and its subtasks, given as LabeledRunnables by pages().
 */
public interface ConvertibleDocument {

    public int getState();

    public void setState(int state, Object context);

    public String getName();

    public String getDisplayName();

    public String getId();

    public int getPageCount();

    public int getPageIndex();

    public Iterator pages();

    public void setError(String message, Throwable error);

    /**
     * 0 when getPageCount() is known up front, so the indicator is set to it; any other value
     * leaves the indicator as it is.
     */
    public int getProgressMode();
}
