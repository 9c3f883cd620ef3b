/*
 * TaskHost that tracks only a single owner through lock and unlock, ignores every display call,
 * and returns one shared no-op progress indicator.
 */
package com.galdalix.progress;

public class LockingTaskHost implements TaskHost {

    @Override
    public final Object getOwner() {
        return owner;
    }

    @Override
    public final void lock(Object lockedBy) {
        // The owner is compared by identity. Re-locking by the current owner succeeds, and any
        // other caller gets IllegalStateException while the host is held.
        if (owner == null || owner == lockedBy) {
            owner = lockedBy;
        } else {
            throw new IllegalStateException("Already locked.");
        }
    }

    @Override
    public final void unlock(Object unlockedBy) {
        // Only the exact owning object may unlock. Unlocking a host that is not locked also
        // throws.
        if (owner == null || owner != unlockedBy) {
            throw new IllegalStateException("Not locked or not owner.");
        } else {
            owner = null;
        }
    }

    @Override
    public final void setError(String id, Throwable error) {
    }

    @Override
    public final void setSubtaskName(String subtaskName) {
    }

    @Override
    public final void setTaskName(String taskName) {
    }

    @Override
    public final void enableButtons(int pattern) {
    }

    @Override
    public final ProgressIndicator getProgressIndicator() {
        return NULL_INDICATOR;
    }

    private static final NullProgressIndicator NULL_INDICATOR =
        new NullProgressIndicator();
    /**
     * null means the host is not locked.
     */
    private Object owner;

}
