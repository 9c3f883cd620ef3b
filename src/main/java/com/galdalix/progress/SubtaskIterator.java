package com.galdalix.progress;

import java.util.Iterator;

/**
 * Context for subtask execution.  It automatically relays subtask changes
 * to the task host.
 */
class SubtaskIterator implements Iterator
{
    @Override
    public final boolean hasNext()
    {
        return iterator.hasNext();
    }


    @Override
    public final Object next()
    {
        // Every element must be a LabeledRunnable. The host hears only label changes, so a run of
        // equal labels gives one update.
        LabeledRunnable  theItem = ( (LabeledRunnable)iterator.next() );
        String         subelabel = theItem.getLabel();

        if ( !subelabel.equals(lastSubtask) )
        {
            lastSubtask = subelabel;
            job.host.setSubtaskName(subelabel);
        }
        return theItem;
    }


    @Override
    public final void remove()
    {
        iterator.remove();
    }


    /**
     * Create and bind proxy context for the subtask iterator.
     *
     * @param job       the job to work on
     * @param iterator  what to unwrap.
     */
    SubtaskIterator( TrackedTask job, Iterator iterator )
    {
        this.job = job;
        this.lastSubtask = "";
        this.iterator = iterator;
    }

    private String     lastSubtask;
    private Iterator   iterator;
    final TrackedTask job;
}
