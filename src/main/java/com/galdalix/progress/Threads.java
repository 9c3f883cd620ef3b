package com.galdalix.progress;

/**
 * A convenience for creating new threads.
 */
public class Threads {

    /**
     * Returns an unstarted thread. The caller must call start.
     */
    public static Thread newThread(String name, Runnable runnable) {
        return new Thread(runnable, name);
    }

    private Threads() {
    }

}
