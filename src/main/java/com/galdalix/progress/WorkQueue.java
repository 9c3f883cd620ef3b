package com.galdalix.progress;

import com.galdalix.common.exception.DDExceptions;
import com.galdalix.common.log.Logger;
import com.galdalix.common.util.ThreadLists;
import com.galdalix.common.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javolution.context.LocalContext;

/**
 * Processor of queued work, run on its own low-priority thread.
 * <p>
 * Work state codes: 0 ready, 1 running, 2 pause requested, 3 paused,
 * 4 stop requested, 5 stopped, 6 done, 7 failed.
 *
 * @see TaskBinding
 * @see TaskListener
 */
public class WorkQueue
{
    /**
     * Create, start, and bind new instance.
     *
     * @param reportPercent   how often to update progress indicators
     * @param monitor         notified when the worker starts and finishes
     */
    public WorkQueue( int reportPercent, TaskListener monitor )
    {
        // The worker starts at once, before any work is added, at minimum priority.
        this.percent = reportPercent;
        this.monitor = monitor;
        worker = new Thread(new QueueRunnable(this), "Work Queue");
        worker.setPriority(Thread.MIN_PRIORITY);
        worker.start();
    }



    /**
     * Insert new work.
     *
     * @param item       what to do.  This pointer is kept.
     */
    public final synchronized void add ( TaskBinding item )
    {
        if (worker == null)
            throw new IllegalStateException("Already shut down");
        ConvertibleDocument doc = item.getTask();
        // Only ready work is accepted. A task already queued, compared by identity, is rejected.
        if (doc.getState() != 0)
            throw new IllegalStateException("Work to add must have READY state");
        for (int i = 0; i < items.size(); i++)
            if ( ((QueueEntry)items.get(i)).item.getTask() == doc)
                throw new IllegalArgumentException("Work already in list!");
        items.add(new QueueEntry(item));
        // Wakes the worker if it waits for ready work.
        notify();
    }


    private final synchronized void cancelAll()
    {
        // Works on a copy because removeEntry changes items.
        Object[] entries = items.toArray();
        for ( int i = 0; i < entries.length;  i++ )
            removeEntry ( (QueueEntry)entries[i] );
    }


    public final synchronized boolean cancel( String source )
    {
        // Only the first entry with that name is cancelled.
        for ( int i = 0; i < items.size();  i++ )
        {
            QueueEntry     cur = (QueueEntry)items.get(i);
            if ( cur.item.getTask().getName().equals(source) )
            {
                removeEntry(cur);
                return true;
            }
        }
        return false;
    }

    
    /**
     * Stop the entry's work and remove it from the queue.  If the worker
     * is running this entry, interrupt it.
     *
     * @param e    The entry to remove and cancel.
     */
    private void removeEntry( QueueEntry e )
    {
        // Stopping also removes, through removeNamed, every finished entry with this name, so the
        // remove below may find nothing.
        applyState(e.item.getTask(), 5);
        items.remove(e);
        // current is set only while the worker runs a subtask of this entry.
        if (current == e)
            worker.interrupt();
    }


    /**
     * Remove stopped, done or failed work with the given source names.
     * Ready work is stopped first.
     *
     * @param sources  Names of the sources to cancel.
     *
     * @return array of names which were removed
     */
    public final synchronized String[] removeNamed( String[] sources )
    {
        // applyState calls back into removeNamed. The flag makes that nested call return nothing,
        // so items is not changed under this loop; synchronized alone allows the same thread back
        // in.
        if ( reentrant )
            return new String[0];
        try
        {
            reentrant = true;
            List      toRemove = new ArrayList();
            List     rejectList = new ArrayList();

            for ( int i = 0; i < items.size();  i++ )
            {
                QueueEntry     cur = (QueueEntry)items.get(i);
                ConvertibleDocument d = cur.item.getTask();
                for ( int j = 0; j < sources.length; j++ )
                {
                    if ( !d.getName().equals(sources[j]) )
                        continue;
                    int     state = d.getState();
                    if (state == 0)
                    {
                        // Ready work is stopped first so it qualifies for removal below.
                        applyState(d, 5);
                        state = d.getState();
                    }
                    // Running, paused and requested work stays queued and is not reported.
                    if ( (state == 5) || (state == 6) || (state == 7) )
                    {
                        toRemove.add(cur);
                        rejectList.add(d.getName());
                    }
                    // Each entry is matched against at most one name.
                    break;
                }
            }
            items.removeAll ( toRemove );
            return (String[])rejectList.toArray(new String[0]);
        }
        finally
        {
            reentrant = false;
        }
    }


    /**
     * Find which work is currently receiving attention.
     *
     * @return the running or paused work, or null, if there's none.
     */
    public final synchronized ConvertibleDocument findActive()
    {
        for (int i = 0; i < items.size();  i++)
        {
            ConvertibleDocument t = ( (QueueEntry) items.get(i) ).item.getTask();
            if ( (t.getState() == 1) || (t.getState() == 3) )
                return t;
        }
        return null;
    }


    public final synchronized boolean hasUnfinished()
    {
        for (int i = 0; i < items.size();  i++)
        {
            ConvertibleDocument t = ( (QueueEntry) items.get(i) ).item.getTask();
            // Done and failed count as finished. Ready, running, paused, stopped and pending
            // requests do not.
            if ( (t.getState() != 6)
                    && (t.getState() != 7) )
                return true;
        }
        return false;
    }


    public final synchronized boolean hasItems()
    {
        return items.size() > 0;
    }


    // controls

    public final synchronized void setPaused(boolean keepWork)
    {
        // Only sets the flag; workLoop clears it whenever a task pauses or stops.
        paused = keepWork;
    }


    public final synchronized boolean isPaused()
    {
        return paused;
    }


    /**
     * Request a state change for all queued work with the given source name.
     *
     * @param source  the source to effect
     * @param state   the requested state
     */
    public final synchronized void setStateByName( String source, int state )
    {
        for (int j = 0; j < items.size();  j++)
        {
            ConvertibleDocument t = ( (QueueEntry) items.get(j) ).item.getTask();
            // Every matching entry is changed, not just the first.
            if ( t.getName().equals(source) )
                setState(t, state);
        }
    }

    
    /**
     * Request a state change for queued work.  Only ready, pause and stop
     * requests are accepted; paused and stopped count as the requests.
     *
     * @param doc     which work to set state for
     * @param state   the requested state
     *
     * @throws IllegalArgumentException if the work isn't queued
     */
    public final synchronized void setState(ConvertibleDocument doc, int state)
    {
        if (doc == null)
            return;
        // Paused and stopped are treated as the matching requests: 3 acts as 2, and 5 acts as 4.
        if (state == 3)
            state = 2;
        else
        if (state == 5)
            state = 4;
        // Any state other than 0, 2 or 4 is rejected.
        if ( !((state == 2)||(state == 4)) && (state != 0) ) 
            throw new IllegalStateException("Only send me PAUSE, STOP or READY requests");
        for (int j = 0; j < items.size();  j++)
        {
            QueueEntry cur = (QueueEntry) items.get(j);
            ConvertibleDocument t = cur.item.getTask();
            if ( cur.item.getTask() == doc )
            {
                // Holding the task lock keeps the worker from changing the state between this
                // check and the update.
                synchronized ( t )
                {
                    boolean    apply = false;
                    boolean    notify = false;
                    int        s = t.getState();

                    switch ( state )
                    {
                        case 2:
                            checkState ( s, 5 );
                            checkState ( s, 6 );
                            checkState ( s, 7 );
                            // Pausing already paused work changes nothing.
                            if ( s != 3 )
                                notify = true;
                            break;
                        case 4:
                            checkState ( s, 6 );
                            checkState ( s, 7 );
                            // a paused work is stopped at once
                            if (s == 3)
                                apply = true;
                            else
                            if (s != 5)
                                notify = true;
                            break;
                        // Ready is refused for done, stopped and failed work; for any other state
                        // it is written and the worker is woken.
                        case 0:
                            checkState(s, 6);
                            checkState(s, 5);
                            checkState(s, 7);
                            notify = true;
                    }
                    // Requests are stored as request states for the worker to act on. Only paused
                    // work moves straight to stopped.
                    if (apply)   
                        applyState(t, state);
                    else 
                    if ( notify )
                    {
                        t.setState(state, null);
                        notify();
                    }
                }
                return;
            }
        }
        // Work is matched by identity, not by name.
        throw new IllegalArgumentException("Work item isn't in my queue");
    }

    public void stop()
    {
        // The worker is interrupted, but its loop keeps running; only shutdown sets stopped.
        cancelAll();
        try {
            worker.interrupt();
        }
        catch (ThreadDeath e) {
        }
    }


    public final void shutdown()
    {
        synchronized ( this )
        {
            stopped = true;
            notify();
        }
        try
        {
            // Waits up to 5 seconds, then marks the remaining work stopped and interrupts a worker
            // that has not ended.
            worker.join(WORKER_STOP_WAIT_MILLIS);
            stopAll();
            if (worker.isAlive())
                worker.interrupt();
        }
        catch ( InterruptedException e )
        {
            // ignore
        }
    }

    // === PRIVATE PORTION ==========================================


    /**
     * Assert that the argument state is different from my test.
     *
     * @param state   The state to test.
     *
     * @throws    IllegalStateException if the tested condition is violated
     */
    private static void checkState ( int state, int test )
    {
        if ( state == test )
            throw new IllegalStateException("Incompatible current state: " + state);
    }


    /**
     * Set all entries to stopped.
     */
    private void stopAll()
    {
        Object[] entries = items.toArray();
        for (int i = 0; i < entries.length;  i++)
            applyState ( ( (QueueEntry) entries[i] ).item.getTask(), 
                            5 );
    }


    /**
     * Apply a state change to the work; requests become the states they
     * ask for.  Done work is left alone.  Stopped, done and failed work is
     * removed from the queue.
     *
     * @param doc    which work to set state for
     * @param state  the state to apply
     */
    private synchronized void applyState(ConvertibleDocument doc, int state)
    {
        // Done is final: no later state replaces it.
        if ( doc.getState() == 6 )
            return;
        // Requests become their results: 2 becomes 3, and 4 becomes 5.
        if (state == 2)
            state = 3;
        else
        if (state == 4)
            state = 5;
        if ( doc.getState() != state )
            doc.setState(state, null);
        // Finished work leaves the queue, together with other finished entries of the same name.
        if ((state == 6) ||
            (state == 7) ||
            (state == 5)
           )
            removeNamed( new String[]{ doc.getName() });
        this.notify();
    }


    /**
     * The worker's main loop.  Picks the first ready work, runs its
     * subtasks and reports progress, until the queue is shut down.
     */
    final void workLoop()
    {
        // onStart and onFinish are each called once, on the worker thread.
        monitor.onStart();
        try
        {
            ThreadLists.clear();
workqueue:
            for ( ; ; )
            {
                synchronized ( this )
                {
                    if ( stopped )
                        break workqueue;
                }
                QueueEntry         ce = null;
                ConvertibleDocument     doc = null;
                ProgressIndicator indicator = null;

                synchronized ( this )
                {
                    // Takes the first ready entry. A paused entry anywhere in the queue leaves
                    // nothing selected.
                    for ( int i = 0; i < items.size();  i++ )
                    {
                        QueueEntry entry = (QueueEntry)items.get(i);
                        ConvertibleDocument w = entry.item.getTask();
                        synchronized ( w )
                        {
                            if ( (doc == null) && (w.getState() == 0))
                            {
                                doc = w;
                                indicator = entry.item.getIndicator();
                                ce = entry;
                            }
                            else
                            if ( w.getState() == 3 )
                            {
                                // a paused work holds up the queue
                                doc = null;
                                indicator = null;
                                break;
                            }
                        }
                    }
                    if ( doc == null )
                    {
                        try
                        {
                            // Woken by add, setState, applyState, shutdown or an interrupt, after
                            // which the queue is scanned again.
                            wait();
                        }
                        catch ( InterruptedException ex )
                        {
                        }
                        continue;
                    }
                }
                Iterator    it = null;
                int          last = -1;
                boolean      paused = false;
                Throwable abort = null;
                synchronized ( this )
                {
                synchronized ( doc ) 
                {
                    // The queue lock was released, so the state is checked again under the task
                    // lock. Changed work sends the loop back to its start.
                    if ( doc.getState() != 0 )
                        continue;
                    // item may have been cancelled in the meantime
                    try
                    {
                        it = doc.pages();
                        applyState ( doc, 1 );
                    }
                    catch ( Exception e )
                    {
                        // If subtasks cannot be listed, the task fails and no subtask runs.
                        paused = true;
                        abort = e;
                        applyState ( doc, 7 );
                        doc.setError(null, e);
                    }
                    last = doc.getPageCount();
                    
                    if (doc.getProgressMode() == 0)
                        indicator.setValue(last);
                }
                }
                // do the math
                int towork = (int)( last * percent / 100.0f );
                if ( towork == 0 )
                    towork = 1;
                else
                    if ( towork > last )
                        towork = last;
                // perform work
                int              reported = 1, i = 1;
                LocalContext.enter();
                try {
                    for ( ;  !paused && it.hasNext(); i++ )
                    {
                        // Pause and stop requests take effect only at these checkpoints, before
                        // subtask i runs.
                        if ( i % towork == 0 )
                        {
                            synchronized ( this )
                            {
                                if ( stopped )
                                    return;
                            }
                            synchronized ( doc )
                            {
                                // Reports the subtasks run since the last report, e.g. i 30 and
                                // reported 20 advance the indicator by 10.
                                int dx = i - reported;
                                if ( dx > 0 )
                                {
                                    indicator.setFraction((double) dx);
                                    reported = i;
                                }
                                switch ( doc.getState() )
                                {
                                    case 2:
                                        doc.setState(3, it);
                                        paused = true;
                                        break;
                                    case 4:
                                        doc.setState(5, null);
                                        paused = true;
                                }
                                if ( paused )
                                {
                                    this.paused = false;
                                    // With paused set, the loop ends after this continue.
                                    continue;
                                }
                            }
                        }
                        if ( stopped )
                            return;
                        try
                        {
                            synchronized ( this )
                            {
                                // Lets removeEntry interrupt the worker while this entry runs.
                                current = ce;
                            }
                            ( (LabeledRunnable) it.next() ).run();
                        }
                        catch (Throwable t)
                        {
                            paused = true;
                            abort = t;
                            // A failing subtask ends the task. Every error is logged except
                            // OutOfMemoryError.
                            if (!(t instanceof OutOfMemoryError))
                                Logger.getInstance().logException(Level.SEVERE, t);
                        }
                        finally
                        {
                            synchronized ( this )
                            {
                                current = null;
                            }
                        }
                    }
                    synchronized ( this )
                    {
                    synchronized ( doc )
                    {
                        // All subtasks ran without a pause, stop or error.
                        if ( !paused)
                        {
                            indicator.hide();
                            try
                            {
                                // a stopped work keeps its state
                                if (doc.getState() != 5)
                                    applyState ( doc, 6 );
                            }
                            catch ( Exception e )
                            {                            
                                paused = true;
                                ThreadLists.touch ( 
                                    new ErrorRecord ( 1, e.getMessage(), e.getMessage(), e.getMessage(), null) );
                                // applyState leaves done work alone, so the state is reset to
                                // running first; otherwise work already marked done could not be
                                // marked failed.
                                doc.setState(1, null);
                                applyState ( doc, 7 );
                                doc.setError(null, e);
                            }
                        }
                        else
                        {
                            // Without an error, a pause or stop keeps the state set at the
                            // checkpoint.
                            if ( abort != null )
                            {
                                applyState ( doc, 7 );
                                doc.setError(null, abort);
                            }
                        }
                    }
                    }
                }
                finally {
                    LocalContext.exit();
                }
                // With an empty queue, sleeps 150 ms, then logs and clears the collected exception
                // history.
                if (items.size() == 0)
                {
                    Utils.sleep( NO_TASK_WAIT_MILLIS );
                    final DDExceptions failures = DDExceptions.getHistory();
                    if ( failures.hasExceptions() )
                    {
                        Logger.getInstance().log(Level.SEVERE, failures);
                        DDExceptions.flushHistory();
                    }
                }
            }
        }
        finally
        {
            monitor.onFinish();
        }
    }


    private int                percent;
    private TaskListener    monitor;
    private boolean      reentrant;

    private final static int WORKER_STOP_WAIT_MILLIS = 5 * 1000;
    private final static int NO_TASK_WAIT_MILLIS = 150;
    private volatile boolean stopped;

    private List               items = new ArrayList();
    private QueueEntry         current;
    private Thread             worker;
    /**
     * Set by setPaused; the worker only ever clears it.
     */
    private boolean            paused;
}
