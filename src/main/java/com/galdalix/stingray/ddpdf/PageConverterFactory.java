package com.galdalix.stingray.ddpdf;

import com.galdalix.items.CacheEntry;

/**
 * Makes cache entries from rendered pages or from image files.
 */
public interface PageConverterFactory {
  PageConverterFactory instance = new PageImageSource();

  CacheEntry convertPage(PageSequence sequence);

  CacheEntry convertPath(String path);

  CacheEntry convertPathRange(String path, int index, int lastPage);
}
