package com.galdalix.swingapp.widget;

/**
 * Receives the progress of an Operation and tells it whether the user cancelled.
 */
public interface ProgressMonitor {

    /**
     * @param totalWork the units of work to come, or -1 when unknown
     */
    public void beginTask(String taskName, int totalWork);

    public boolean isCanceled();

    public void subTask(String subTaskName);

    public void worked(int work);

    public void done();
}
