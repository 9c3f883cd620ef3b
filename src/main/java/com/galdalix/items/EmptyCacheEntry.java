package com.galdalix.items;

final class EmptyCacheEntry implements CacheEntry {

    @Override
    public final int getSize() {
        return 0;
    }

    @Override
    public final void retain() {
    }

    @Override
    public final boolean dispose() {
        return false;
    }

    @Override
    public final boolean isDisposed() {
        return false;
    }
}
