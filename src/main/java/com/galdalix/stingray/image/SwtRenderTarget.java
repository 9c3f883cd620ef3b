package com.galdalix.stingray.image;

import com.galdalix.nativeimage.NativeImage;
import com.galdalix.stingray.ddpdf.RenderSurface;

import de.intarsys.cwt.environment.IGraphicsContext;
import de.intarsys.cwt.swt.environment.CwtSwtGraphicsContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SwtRenderTarget implements RenderSurface {
    public SwtRenderTarget(Display display) {
        this.display = display;
    }

    public final Image getImage() {
        return image;
    }

    @Override
    public final IGraphicsContext getContext() {
        return context;
    }

    /**
     * Creates the backing image and fills it with white.
     */
    @Override
    public final void createSurface(int width, int height) {
        image = NativeImage.createImage(display, width, height);
        // The GC stays open for drawing until saveState() or dispose().
        gc = new org.eclipse.swt.graphics.GC(image);
        context = new CwtSwtGraphicsContext(gc, image.getDevice());
        // Both colors are white, so the initial fill paints the page white.
        context.setBackgroundColor(Color.WHITE);
        context.setForegroundColor(Color.WHITE);
        context.fill(new Rectangle2D.Float(0, 0, width, height));
    }

    @Override
    public final Graphics2D getGraphics2D() {
        // This surface has no AWT graphics, so callers draw through getContext().
        return null;
    }

    @Override
    public final void saveState() {
        // Drawing is done, so the GC is freed and the image is kept, as the AWT surface does.
        gc.dispose();
    }

    @Override
    public final void dispose() {
        // The GC is freed before its image. This requires createSurface() to have run.
        gc.dispose();
        image.dispose();
    }

    private Display display;
    private Image image;
    private GC gc;
    private IGraphicsContext context;
}
