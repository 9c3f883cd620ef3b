/*
 * Decorates a ConvertibleDocument so its lifecycle drives a TaskHost. pages() locks the host for
 * this task and names it, and setState records the new code and refreshes buttons. Codes 5, 6 and
 * 7 reset the host display and release the lock. A progress callback is scheduled on the host's
 * indicator around each delegate setState. Button and finishing updates first check that this task
 * is the host's owner.
 */
package com.galdalix.progress;

import java.util.Iterator;

public class TrackedTask extends DelegatingTask {

    public TrackedTask(ConvertibleDocument delegate, TaskHost host) {
        super(delegate);
        this.host = host;
        // Starts from the delegate's current code, so updateButtons works before any setState.
        this.state = delegate.getState();
        // One callback object is reused for every scheduleUpdate call this task makes.
        this.progressCallback = new ProcessorRunnable(this);
    }

    @Override
    public final void setState(int code, Object context) {
        ProgressIndicator indicator = host.getProgressIndicator();
        // Schedules the callback at 2000 ms before delegating and calls again with -1 in the
        // finally, which runs however the delegate ends. State is stored first so updateButtons
        // sees it.
        indicator.scheduleUpdate(2000, progressCallback);
        this.state = code;
        try {
            this.getDelegate().setState(code, context);
        } finally {
            indicator.scheduleUpdate(-1, progressCallback);
        }
        
        // Reached only after a normal return. If the delegate throws, state is already updated but
        // the buttons are not refreshed.
        this.updateButtons();
    }
    
    @Override
    public final Iterator pages() {
        // lock throws IllegalStateException when another owner holds the host, so no iterator is
        // built. Re-locking by this same task succeeds.
        host.lock(this);
        host.setTaskName(this.getDelegate().getId());
        Iterator result = new SubtaskIterator(this, this.getDelegate().pages());
        // Refreshes buttons for the current state code now that this task owns the host.
        this.updateButtons();
        return result;
    }

    @Override
    public void setError(String message, Throwable error) {
        // Unlocks whenever anyone owns the host. If that owner is not this task, unlock throws
        // IllegalStateException.
        host.setError(message, error);
        if (host.getOwner() != null) {
            host.unlock(this);
        }
    }

    final void finishTask() {
        host.getProgressIndicator()
            .scheduleUpdate(-1, progressCallback);
        // Shows the finalizing message only for codes 5, 6 or 7 while this task still owns the
        // host. setState with those codes releases the lock through updateButtons.
        if ((host.getOwner() == this) &&
            ((state == 5) ||
            (state == 6) ||
            (state == 7))) {
            this.host.setSubtaskName("Finalizing...");
            this.host.getProgressIndicator().begin();
        }
    }

    private void enableButtonsIfOwner(int pattern) {
        if (host.getOwner() == this) {
            host.enableButtons(pattern);
        }
    }
    
    private void updateButtons() {
        // Maps state codes to button patterns. For example, code 1 enables 2 + 8 = 10 and code 3
        // enables 2 + 16 = 18. A code outside 0 to 7 changes nothing.
        switch (state)
        {
            case 0:
                this.enableButtonsIfOwner(TaskHost.BUTTONS_NONE);
                break;
            case 1:
                this.enableButtonsIfOwner(
                        TaskHost.BUTTON_FLAG_2 + TaskHost.BUTTON_FLAG_8);
                break;
                
            case 2:
                this.enableButtonsIfOwner(TaskHost.BUTTON_FLAG_2);
                break;
                
            case 3:
                this.enableButtonsIfOwner(
                        TaskHost.BUTTON_FLAG_2 + TaskHost.BUTTON_FLAG_16);
                break;
                
            case 4:
                this.enableButtonsIfOwner(TaskHost.BUTTONS_NONE);
                break;
                
            case 5:
                this.enableButtonsIfOwner(TaskHost.BUTTONS_NONE);
                // Code 5 resets the host to a stopped display and releases the lock, so another
                // task can lock it afterwards.
                if (host.getOwner() == this) {
                    host.setTaskName("");
                    host.setSubtaskName("Stopped");
                    host.getProgressIndicator().end();
                    host.unlock(this);
                }
                break;
                
            case 6:
            case 7:
                this.enableButtonsIfOwner(TaskHost.BUTTONS_NONE);
                // Codes 6 and 7 both end with a Completed display and release the lock.
                if (host.getOwner() == this) {
                    host.setTaskName("");
                    host.setSubtaskName("Completed");
                    host.getProgressIndicator().end();
                    host.unlock(this);
                }
                break;                
                
        }
    }
    
    /**
     * The last code passed to setState, or the delegate's code at construction.
     */
    private int state;
    /**
     * Package-private, so other classes in this package can reach the host directly.
     */
    TaskHost host;
    private Runnable progressCallback;

}
