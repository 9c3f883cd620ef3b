/*
 * Holds one page's image and its requested width and height, both -1 when unsized; retain and
 * release act on that image.
 */
package com.galdalix.deskunpdf.modelfacade;

import com.galdalix.items.CacheEntry;

class PageSlot {
	int pageIndex;
	int width;
	int height;
	CacheEntry image;

	PageSlot(int pageIndex) {
		this(pageIndex, -1, -1);
	}

	PageSlot(int pageIndex, int width, int height) {
		this.pageIndex = pageIndex;
		this.width = width;
		this.height = height;
	}

	final void retain() {
		image.retain();
	}

	final void release() {
		if (image != null) {
			image.dispose();
		}
	}
}
