package com.galdalix.progress;

/**
 * Internal holder of a TaskBinding, used inside the queue.
 *
 * @see WorkQueue
 */
class QueueEntry
{
    /**
     * Entries are compared by identity, so each add makes a distinct entry.
     */
    QueueEntry( TaskBinding w )
    {
        this.item = w;
    }

    TaskBinding  item;
}
