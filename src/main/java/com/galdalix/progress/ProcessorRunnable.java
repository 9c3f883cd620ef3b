package com.galdalix.progress;

/**
 * Internal class.  Runs the completion of a tracked task.
 */
class ProcessorRunnable implements Runnable
{

    /**
     * Create one-use runner for a task.
     *
     * @param job   the task to perform
     */
    ProcessorRunnable( TrackedTask job )
    {
        this.job = job;
    }

    @Override
    public final void run()
    {
        // finishTask runs on whichever thread executes this runnable.
        job.finishTask();
    }

    final TrackedTask job;
}
