package com.galdalix.items;

final class EmptyCacheEntry implements CacheEntry {

    @Override
    public final int getSize3() {
        return 0;
    }

    @Override
    public final void release() {
    }

    @Override
    public final boolean dispose() {
        return false;
    }

    @Override
    public final boolean isLoaded() {
        return false;
    }
}
