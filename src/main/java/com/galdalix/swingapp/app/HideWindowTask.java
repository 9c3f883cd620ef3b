/*
 * Hides the controller's window, then asks RunOnceHandler to run its pending action; the window
 * must not be null here.
 */
package com.galdalix.swingapp.app;

class HideWindowTask
    implements Runnable
{
    final SwingAppController owner;

    HideWindowTask(SwingAppController owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.window.setVisible(false);
        RunOnceHandler.getInstance().runOnce();
    }
}
