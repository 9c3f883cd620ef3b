/*
 * Runnable the message loop submits after each wake-up, making the window open the clipboard's
 * paths.
 */
package com.galdalix.swingapp.app;

class ClipboardOpenTask implements Runnable
{
    ClipboardOpenTask(MessageServerLoop loop)
    {
        this.loop = loop;
    }

    @Override
    public final void run()
    {
        loop.server.window.pasteFromClipboard();
    }

    final MessageServerLoop loop;
}
