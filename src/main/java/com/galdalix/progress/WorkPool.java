/*
 * Runs WorkTasks one at a time on a single minimum-priority thread started by the constructor.
 * Callers add and remove tasks under the pool's monitor, and the worker scans the list under that
 * same monitor, preferring a task whose name matches the filter. It then executes the chosen task
 * outside the lock. Finished tasks are cleaned up and dropped on a later scan. A task whose
 * execute throws an Exception is cleaned up, removed, and the exception passed to the
 * ErrorHandler. shutdown stops the loop, waits for the thread and cleans up whatever remains.
 */
package com.galdalix.progress;

import java.util.ArrayList;
import java.util.List;

import com.galdalix.common.app.ErrorHandler;

public class WorkPool
{
 
    public WorkPool(ErrorHandler host)
    {
        this.host = host;
        // Field initializers such as tasks run before this body, so the list exists before the
        // worker starts scanning.
        thread = new Thread(new WorkerLoop(this), "Work Pool");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }
    
    public final void addTask(WorkTask task)
    {
        // A null task is ignored without error.
        if (task == null)
        {
            return;
        }
        synchronized (this)
        {
            tasks.add(task);
            // Wakes the worker if it is waiting on an empty list.
            notify();
        }
    }

    /**
     * A null filter means no preference, so the first unfinished task is taken.
     */
    public final synchronized void setTaskNameFilter(String taskNameFilter)
    {
        this.taskNameFilter = taskNameFilter;
    }
    
    public final synchronized void removeTasksNamed(String name)
    {
        // i advances only when nothing was removed, because a removal shifts the next task into
        // position i.
        int i = 0;
        while (i < tasks.size())
        {
            WorkTask task = (WorkTask)tasks.get(i);
            if (task.getName().equals(name))
            {
                removeTask(task);
            }
            else
            {
                ++i;
            }
        }
    }
    
    public final synchronized void removeTasksByDescription(String description) {
        // Same removal walk as removeTasksNamed, but matching on description.
        int i = 0;
        while (i < tasks.size())
        {
            WorkTask task = (WorkTask)tasks.get(i);
            if (task.getDescription().equals(description))
            {
                removeTask(task);
            }
            else
            {
                ++i;
            }
        }
        
    }

    public final synchronized void removeTask(WorkTask task) {
        tasks.remove(task);
        // Cleanup runs only for a task still in STATE_NEW, and it runs even when the task was not
        // in the list.
        if (task.getState() == WorkTask.STATE_NEW)
        {
             task.cleanup();
        }
        
    }
    
    public final void shutdown() {
        synchronized (this)
        {
            // Setting the flag and notifying under the monitor wakes a waiting worker, which
            // returns at its next check. A task already executing completes first.
            stopped = true;
            notify();
        }
        try
        {
            thread.join();
            // Runs after the worker has exited, so the loop cannot change the list meanwhile. It
            // is skipped if the join is interrupted.
            finishAllTasks();
        }
        catch (InterruptedException e) {
            //-- Shutdown interrupted.
        }        
    }
    
    private List tasks = new ArrayList();
    
    private void finishAllTasks()
    {
        for (int i=0; i < tasks.size(); i++)
        {
            ((WorkTask)tasks.get(i)).cleanup();            
        }        
    }
    
    final void runLoop()
    {
        loop:
        while (true)
        {
            WorkTask selected = null;
            synchronized (this)
            {
                if (stopped)
                {
                    return;
                }
                // Stops at the first task matching the filter, or at the first task when no filter
                // is set. A finished task met on the way is cleaned up and removed, and continue
                // loop restarts the scan. That restart releases the monitor and rechecks stopped.
                for (int i = 0; selected == null && i < tasks.size(); i++)
                {
                    WorkTask task = (WorkTask)tasks.get(i);
                    if (task.getState() == WorkTask.STATE_FINISHED)
                    {
                        task.cleanup();
                        tasks.remove(task);
                        // Start over with a fresh scan.
                        continue loop;
                    }
                    else if (taskNameFilter == null)
                    {
                        selected = task;
                    }
                    else if (taskNameFilter.equals(task.getName()))
                    {
                        selected = task;
                    }
                }
                
                // With a filter set but no match, falls back to the head of the list. For example,
                // filter "b" over tasks named "a" and "c" picks "a". A task left unfinished by
                // execute stays listed and can be picked again.
                if (selected == null && tasks.size() > 0)
                {
                    selected = (WorkTask)tasks.get(0);
                }
                
                if (selected == null)
                {
                    try
                    {
                        // Releases the monitor until addTask or shutdown calls notify. The
                        // continue then rechecks stopped and rescans, and interruption is ignored.
                        wait();
                    }
                    catch (InterruptedException e)
                    {
                    }
                    continue;
                }
            }
            // execute runs outside the monitor, so callers can add or remove tasks while it runs.
            try
            {
                if (selected != null)
                {
                    selected.execute();
                }
            }
            catch (Exception e)
            {
                // Only Exception is caught. An Error thrown by a task propagates out of runLoop
                // and ends the worker thread.
                synchronized (this)
                {
                    selected.cleanup();
                    tasks.remove(selected);
                }
                // The handler runs outside the monitor, after the task is gone from the list.
                host.handle(e);
            }
        }
    }
    private ErrorHandler host;
    private String taskNameFilter;
    private boolean stopped;
    private Thread thread;
    
}
