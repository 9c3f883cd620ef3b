/*
 * Owns the running instance's listening side: start creates the named OS event before starting the
 * "Startup Server" thread, so the loop never waits on an absent event. stop sets the shared flag,
 * signals the event to wake the loop and joins the thread; dispose releases the event and belongs
 * after stop.
 */
package com.galdalix.swingapp.app;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.os.OSEvent;

class MessageServer
{
    /**
     * Volatile because the loop thread reads it after each wake-up; once true, the loop exits.
     */
    volatile boolean running;

    private Thread thread;

    OSEvent event;

    final ApplicationWindowBase window;

    public MessageServer(ApplicationWindowBase window)
    {
        this.window = window;
    }

    public final void start()
    {
        MessageServerLoop loop = new MessageServerLoop(this);
        thread = new Thread(loop, "Startup Server");
        event = new OSEvent(ApplicationWindowBase.pipeName());
        event.create();
        thread.start();
    }

    public final void stop()
    {
        synchronized (this)
        {
            running = true;
            if (event != null)
            {
                try
                {
                    // Signalling wakes a loop blocked in waitFor so it sees the flag; without it,
                    // join would wait until the next launch.
                    event.signal();
                } catch (DDException edd)
                {
                }
            }
        }
        try
        {
            if (thread != null)
            {
                thread.join();
            }
        } catch (InterruptedException ie)
        {
        }
    }

    public final void dispose()
    {
        if (event != null)
        {
            event.dispose();
        }
    }
}
