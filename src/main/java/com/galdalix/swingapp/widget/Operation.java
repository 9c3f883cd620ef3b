package com.galdalix.swingapp.widget;

import java.lang.reflect.InvocationTargetException;

/**
 * Work that a ProgressMonitorDialog runs off the event thread, reporting to the monitor.
 */
public interface Operation {

    /**
     * @throws InvocationTargetException wraps a failure of the work
     * @throws InterruptedException when the work was cancelled
     */
    public void execute(ProgressMonitor monitor)
            throws InvocationTargetException, InterruptedException;
}
