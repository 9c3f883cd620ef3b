/*
 * Runnable that marks the application as closing, saves and hides the controller's window if one
 * exists, then exits with the stored code unless a shutdown is still pending.
 */
package com.galdalix.swingapp.app;

class CloseWindowTask
    implements Runnable
{
    final int exitCode;
    final SwingAppController owner;

    CloseWindowTask(SwingAppController owner, int exitCode)
    {
        this.owner = owner;
        this.exitCode = exitCode;
    }

    @Override
    public final void run()
    {
        SwingAppController.closing = true;
        if (owner.window != null)
        {
            owner.window.saveLocation();
            owner.window.setVisible(false);
        }
        if (!SwingAppController.shutdownPending)
        {
            owner.exit(exitCode);
        }
    }
}
