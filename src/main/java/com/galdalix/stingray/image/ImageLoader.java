/*
 * Produces cached SWT images for a rendered page, a PNG file, or a PNG resized to given
 * dimensions. Each result is wrapped in a RefCountedImage that starts with one reference.
 * convertPage renders through the shared PageRenderService onto an SWT surface. On any exception
 * it disposes that surface and retries by converting the page to an AWT image.
 */
package com.galdalix.stingray.image;

import com.galdalix.common.exception.DDException;
import com.galdalix.items.CacheEntry;
import com.galdalix.nativeimage.ImageUtil;
import com.galdalix.nativeimage.NativeImage;
import com.galdalix.stingray.ddpdf.GaldalixMethodsHolder;
import com.galdalix.stingray.ddpdf.PageConverterFactory;
import com.galdalix.stingray.ddpdf.PageRenderService;
import com.galdalix.stingray.ddpdf.PageSequence;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ImageLoader implements PageConverterFactory {
    /**
     * Renders the page into an SWT image, falling back to an AWT rendering if that fails.
     */
    @Override
    public final CacheEntry convertPage(PageSequence document) {
        SwtRenderTarget target = null;
        Image image = null;
        RefCountedImage cachedImage = null;
        PageRenderService renderer = GaldalixMethodsHolder.getInstance();
        Display display = Display.getDefault();
        try {
            // The target creates its image when the renderer calls createSurface, and the image is
            // read after rendering.
            target = new SwtRenderTarget(display);
            renderer.renderPage(target, document);
            image = target.getImage();
            cachedImage = new RefCountedImage(image);
        } catch (Exception e) {
            // Errors during disposal are ignored so the fallback still runs; target is null only
            // if the constructor threw.
            if (target != null) {
                try {
                    target.dispose();
                } catch (Exception e1) {
                }
            }
            try {
                // Only an IOException from the fallback is wrapped, as a DDException with code 5;
                // other exceptions propagate.
                BufferedImage awtImage = renderer.convertToImage(document);
                image = ImageUtil.toSWTImage(display, awtImage);
                cachedImage = new RefCountedImage(image);
            } catch (IOException e1) {
                throw new DDException(5, e1);
            }
        }
        return cachedImage;
    }

    @Override
    public final CacheEntry convertPath(String path) {
        // The image is created on the default display, and freeing it is left to the returned
        // handle's dispose.
        Image image = new Image(Display.getDefault(), NativeImage.loadPNG(path));
        RefCountedImage bitmap = new RefCountedImage(image);
        return bitmap;
    }

    @Override
    public final CacheEntry convertPathRange(String path, int dx, int dy) {
        Image image = new Image(Display.getDefault(), NativeImage.resizePNG(path, dx, dy));
        RefCountedImage bitmap = new RefCountedImage(image);
        return bitmap;
    }
}
