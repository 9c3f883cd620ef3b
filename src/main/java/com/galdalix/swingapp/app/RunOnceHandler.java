/*
 * Runs a stored action at most once per pending shutdown: runOnce acts only while
 * SwingAppController.shutdownPending is true and clears the flag before running, so repeated or
 * nested calls do nothing until refresh sets it again.
 */
package com.galdalix.swingapp.app;

import com.galdalix.common.log.Logger;

import java.util.logging.Level;

public class RunOnceHandler
{
    /**
     * The most recently constructed handler; null until one is created.
     */
    private static RunOnceHandler instance;
    private Runnable action;

    public static final RunOnceHandler getInstance()
    {
        return instance;
    }

    public RunOnceHandler(Runnable action)
    {
        this.action = action;
        instance = this;
    }

    public final void runOnce()
    {
        if (SwingAppController.shutdownPending)
        {
            SwingAppController.shutdownPending = false;
            try
            {
                action.run();
            }
            catch (Exception e)
            {
                // Any Exception from the action is logged and printed, then the process ends with
                // status 2.
                Logger.getInstance().logException(Level.SEVERE, e);
                e.printStackTrace();
                System.exit(2);
            }
        }
    }
}
