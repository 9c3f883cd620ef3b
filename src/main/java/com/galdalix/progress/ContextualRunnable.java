package com.galdalix.progress;

import java.util.HashSet;

import javolution.context.LocalContext;

/**
 * The <code>ContextualRunnable</code> is an enhanced variant of the
 * <code>Runnable</code> interface. The interface provides a means of
 * sharing context information among thread instances. Errors reported
 * to the context appear in each thread instance through the 
 * <code>currentErrors()</code> static method on the
 * <code>ContextualRunnable</code> class.
 * <p>
 * To use the ContextualRunnable, wrap the root Runnable instances in
 * instances of<code>ContextualRunnable</code>. You'll have to use 
 * the special constructor to mark the wrapper as the root of the
 * tree.
 * <code>
 * ContextualRunnable root = new ContextualRunnable(true) {
 *     public void execute() {
 *         // do stuff here
 *     }
 * }
 * </code>
 * Child Runnable instances must also be created as ContextualRunnable(s).
 * <code>
 * ContextualRunnable child = new ContextualRunnable() {
 *     public void execute() {
 *         // do stuff here
 *     }
 * }
 * </code>
 *
 */
public abstract class ContextualRunnable implements Runnable {
    
    /**
     * Joins the tree of whichever ContextualRunnable is current in the constructing thread's
     * context. With none current, this one becomes a root.
     */
    public ContextualRunnable() {
        init();
    }

    /**
     * A true flag forces a root even when built inside another runnable. False still yields a root
     * if nothing is current.
     */
    public ContextualRunnable(boolean isRoot) {
        this.isRoot = isRoot;
        init();
    }
    
    @Override
    public final void run() {
        // Entering a fresh local context before setting current means exit restores the caller's
        // value, so nested runs do not clobber the outer runnable.
        LocalContext.enter();
        ContextualRunnable.current.set(this);
        try {
            execute();
        } finally {
            LocalContext.exit();
        }
    }

    public static void reportError(Throwable error) {
        ContextualRunnable rootRunnable = root();
        rootRunnable.addError(error);
    }
    
    public static HashSet currentErrors() {
        ContextualRunnable rootRunnable = root();
        return rootRunnable.getErrors();
    }

    public static void resetErrors() {
        ContextualRunnable rootRunnable = root();
        rootRunnable.clearErrors();
    }
    
    public abstract void execute();

    /**
     * The parent is taken at construction time, not at run time, so the tree follows where each
     * object was created.
     */
    private void init() {
        Object lookup = current.get();
        if (lookup == null || !(lookup instanceof ContextualRunnable)) {
            isRoot = true;
        } else {
            parent = (ContextualRunnable)lookup;
        }
        // Only roots own an error set. Children reach it through findRoot.
        if (isRoot) {
            errors = new HashSet();
        }
    }

    /**
     * Throws IllegalStateException when called outside every ContextualRunnable's run().
     */
    private static ContextualRunnable currentRunnable() {
        Object lookup = current.get();
        if (lookup == null || !(lookup instanceof ContextualRunnable)) {
            throw new IllegalStateException(
                "ContextualRunnable usage requires that ALL runnables " +
                "be ContextualRunnable(s).");
        }

        return (ContextualRunnable)lookup;
    }
    
    private static ContextualRunnable root() {
        return currentRunnable().findRoot();
    }

    /**
     * Walks parent links once and caches the result. The walk ends because init marks a root
     * whenever no parent is found.
     */
    private ContextualRunnable findRoot() {
        if (rootCache == null) {
            rootCache = this;
            while (!rootCache.isRoot) {
                rootCache = rootCache.parent;
            }
        }
        return rootCache;
    }
    
    private synchronized void addError(Throwable error) {
        errors.add(error);
    }

    private synchronized HashSet getErrors() {
        return new HashSet(errors);
    }
    
    private synchronized void clearErrors() {
        errors.clear();
    }
    
    private ContextualRunnable parent;
    private ContextualRunnable rootCache;
    private HashSet errors;
    private boolean isRoot;
    
    /**
     * Null until some run() sets it inside its own local context.
     */
    public static final LocalContext.Reference current =
        new LocalContext.Reference(null);
}
