/*
 * Callback contract notified when a task starts and when it finishes.
 */
package com.galdalix.progress;

public interface TaskListener {
    
    public void onStart();

    public void onFinish();

}
