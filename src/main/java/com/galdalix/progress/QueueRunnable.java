package com.galdalix.progress;

/**
 * Runner for the WorkQueue.workLoop().
 *
 * @see WorkQueue
 */
class QueueRunnable implements Runnable
{

    /**
     * Create a one-use queue runner.
     *
     * @param queue a source queue to use
     */
    QueueRunnable( WorkQueue queue )
    {
        this.queue = queue;
    }

    @Override
    public final void run()
    {
        // Returns only after shutdown or when the loop ends by an error.
        queue.workLoop();
    }

    final WorkQueue queue;
}
