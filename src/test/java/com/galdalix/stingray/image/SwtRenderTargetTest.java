package com.galdalix.stingray.image;

import java.awt.GraphicsEnvironment;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.junit.Assume;
import org.junit.Test;

/** The SWT surface that ImageLoader renders pages on. */
public class SwtRenderTargetTest {

    @Test
    public void aFinishedPageFreesItsDrawingContextAndKeepsItsImage() {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        SwtRenderTarget target = new SwtRenderTarget(Display.getDefault());
        target.createSurface(20, 10);
        target.saveState(); // renderPage's last call
        // SWT allows one GC on an image at a time, so this fails while the page's GC is open
        new GC(target.getImage()).dispose();
        target.dispose();
    }
}
