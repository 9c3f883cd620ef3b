/*
 * Static forwarders to ContextualRunnable, whose error set lives on the root runnable found from
 * the runnable registered for the current context.
 */
package com.galdalix.progress;

import java.util.HashSet;

public class ContextualRunnables {
    
    public static void reportError(Throwable error) {
        ContextualRunnable.reportError(error);
    }
    
    public static HashSet getErrors() {
        return ContextualRunnable.currentErrors();
    }
    
    public static void clearErrors() {
        ContextualRunnable.resetErrors();
    }
    
}
