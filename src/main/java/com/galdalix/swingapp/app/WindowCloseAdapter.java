/*
 * Routes the window's close request to app.exitLater(0), since ApplicationWindowBase sets
 * DO_NOTHING_ON_CLOSE and the frame never closes itself.
 */
package com.galdalix.swingapp.app;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter
{
    final ApplicationWindowBase window;

    WindowCloseAdapter(ApplicationWindowBase window)
    {
        this.window = window;
    }

    @Override
    public final void windowClosing(WindowEvent e)
    {
        window.app.exitLater(0);
    }

}
