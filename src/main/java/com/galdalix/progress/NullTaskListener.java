/*
 * TaskListener whose start and finish callbacks both do nothing.
 */
package com.galdalix.progress;

public class NullTaskListener implements TaskListener {
    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

}
