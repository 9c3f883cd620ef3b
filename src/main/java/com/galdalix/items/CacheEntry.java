package com.galdalix.items;

public interface CacheEntry {
    public int getSize3();
    void release();
    boolean dispose();
    boolean isLoaded();
}
