package com.galdalix.items;

class CacheWorker implements Runnable {

    final ImageCache cache;

    CacheWorker(ImageCache cache) {
        this.cache = cache;
    }

    @Override
    public final void run() {
        cache.processQueue();
    }

}
