package com.galdalix.items;

public interface CacheEntry {
    public int getSize();
    void retain();
    boolean dispose();
    boolean isDisposed();
}
