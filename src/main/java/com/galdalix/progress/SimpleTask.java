/*
 * WorkTask that runs a given Runnable when executed and then reports itself finished. WorkPool
 * filters and removes tasks by the name and description it holds.
 */
package com.galdalix.progress;

public class SimpleTask implements WorkTask
{
    
    public SimpleTask(
            String name, String description, Runnable runnable) {
        this.name = name;
        this.description = description;
        this.runnable = runnable;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getDescription() {
        return description;
    }

    @Override
    public final int getState() {
        return state;
    }

    @Override
    public final void execute() {
        // The finally marks the task finished even when the runnable throws. WorkPool's next scan
        // therefore cleans it up instead of selecting it again.
        try {
            runnable.run();
        } finally {
            state = STATE_FINISHED;
        }
    }

    @Override
    public final void cleanup() {
    }

    private int state = STATE_NEW;
    private String name;
    private String description;
    private Runnable runnable;

}
