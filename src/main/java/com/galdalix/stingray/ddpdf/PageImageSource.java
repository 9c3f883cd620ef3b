/*
 * Turns a page sequence or an image file into a CachedImage cache entry. convertPage first renders
 * into a fresh BufferedSurface through the shared render service. If any exception occurs, it
 * disposes that surface and falls back to the service's direct image conversion.
 */
package com.galdalix.stingray.ddpdf;

import com.galdalix.common.exception.DDException;
import com.galdalix.items.CacheEntry;
import com.galdalix.swingapp.app.NativeServices;
import com.galdalix.swingapp.imaging.CachedImage;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class PageImageSource implements PageConverterFactory {
  @Override
  public final CacheEntry convertPage(PageSequence sequence) {
    BufferedSurface dsbi = null;
    // The renderer is the instance held by GaldalixMethodsHolder; constructing
    // StingrayGaldalixMethods installs itself there.
    final PageRenderService renderer = GaldalixMethodsHolder.getInstance();
    CachedImage cached;
    try {
      dsbi = new BufferedSurface();
      renderer.renderPage(dsbi, sequence);
      cached = new CachedImage(dsbi.getImage());
    }
    catch (Exception e) {
      // reset the surface before falling back to direct conversion
      if (dsbi != null) try {
        // Errors during the dispose are swallowed so that the fallback still runs.
        dsbi.dispose();
      }
      catch (Exception ignored) {}
      try {
        BufferedImage image = renderer.convertToImage(sequence);
        cached = new CachedImage(image);
      }
      catch (IOException e2) {
        // Only an IOException from the fallback is wrapped; other exceptions from it propagate
        // unchanged.
        throw new DDException(5, e2);
      }
    }
    return cached;
  }
  
  @Override
  public final CacheEntry convertPath(String path) {
    BufferedImage image = NativeServices.instance.loadImage(path);
    return new CachedImage(image);
  }
  
  @Override
  public final CacheEntry convertPathRange(String path, int index, int lastPage) {
    BufferedImage image = NativeServices.instance
    .loadScaledImage(path, index, lastPage, 1);
    return new CachedImage(image);
  }

  
}
