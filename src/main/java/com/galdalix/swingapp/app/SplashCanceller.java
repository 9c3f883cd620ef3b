/*
 * Runnable that ApplicationWindowBase posts with invokeLater; on the event thread it asks OSNative
 * to cancel the splash screen.
 */
package com.galdalix.swingapp.app;

import com.galdalix.common.os.OSNative;

class SplashCanceller implements Runnable
{
    final ApplicationWindowBase window;

    SplashCanceller(ApplicationWindowBase window)
    {
        this.window = window;
    }

    @Override
    public void run()
    {
        OSNative.cancelSplash();
    }

}
