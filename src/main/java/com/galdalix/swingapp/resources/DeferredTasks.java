package com.galdalix.swingapp.resources;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class to help in deferring tasks.
 * The DeferredTasks class allow deferral of task, keyed per type (title).
 * A key allow to ensure that only one event of the kind is registered for deferred treatment.
 */
public class DeferredTasks {
    /**
     * Private Constructor
     */
    private DeferredTasks(){
    }
    
    /**
     * Obtains the singleton instance associated to this class.
     * @return DeferredTasks - single instance associated to this class
     */
    public static DeferredTasks getInstance() {
        // Single shared instance; every caller shares the same depth and pending tasks.
        return instance;
    }
    
    /**
     * Enters a deferral context.
     */
    public final void beginDeferral(){
        // Nesting counter; each beginDeferral must be paired with one endDeferral.
        ++depth;
    }
    
    /**
     * Leaves a deferral context; pending tasks run when the outermost context ends.
     */
    public final void endDeferral(){
        --depth;
        // Only the return to zero, when the outermost context ends, runs the pending tasks.
        if(depth == 0) flush();
    }
    
    /**
     * Returns whether the class is in a deferral context.
     * @return boolean - true if in deferral context, false otherwise
     */
    public final boolean isDeferring(){
        return depth > 0;
    }
    
    /**
     * Runs the task now, or, in a deferral context, keeps it under the key
     * (replacing any task already kept under that key).
     * @param key - key identifying what to defer
     * @param task - runnable to defer
     */
    public final void defer(String key, Runnable task){
        // Outside a deferral the task runs at once on the caller's thread. Inside one, a later
        // task under the same key replaces the earlier, so only the last runs.
        if(!isDeferring()){ task.run(); } else pending.put(key, task);
    }

    /**
     * Runs pending deferred tasks.
     */
    private void flush(){
        // Tasks run in key order from the TreeMap, not in registration order. Depth is zero here,
        // so a defer call made inside a task runs immediately.
        for(Runnable task : (Collection<Runnable>)pending.values()){
            task.run();
        }
        // Cleared only after every task has run; if a task throws, all pending tasks stay in the
        // map.
        pending.clear();
    }
    
    /**
     * Singleton instance.
     */
    private static final DeferredTasks instance = new DeferredTasks();

    /**
     * Defferal context level counter (uses a counter to handle re-entrancy).
     */
    private int depth;

    /**
     * Pending tasks map (specific key per task type ensures single execution of deferred events).
     */
    private Map pending = new TreeMap();
}
