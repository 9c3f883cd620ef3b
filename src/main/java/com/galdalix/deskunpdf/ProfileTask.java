/*
 * Runnable wrapper that calls runOnce on the given handler each time it is run.
 */
package com.galdalix.deskunpdf;

import com.galdalix.swingapp.app.RunOnceHandler;

final class ProfileTask implements Runnable {
    final RunOnceHandler profile;

    ProfileTask(RunOnceHandler profile) {
        this.profile = profile;
    }

    @Override
    public final void run() {
        this.profile.runOnce();
    }
}
