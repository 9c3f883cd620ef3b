/*
 * Blocks on the server's event; each wake-up either ends the loop, once stop has set the flag, or
 * submits a ClipboardOpenTask to the app. Any exception ends the thread silently.
 */
package com.galdalix.swingapp.app;

class MessageServerLoop implements Runnable
{
    MessageServerLoop(MessageServer server)
    {
        this.server = server;
    }

    @Override
    public final void run()
    {
        try
        {
            do
            {
                server.event.waitFor(-1);
                synchronized (this)
                {
                    if (server.running)
                    {
                        break;
                    }
                }
                server.window.app.submit(new ClipboardOpenTask(this));
            } while (true);
        } catch (Exception edd)
        {
        }
    }

    final MessageServer server;
}
