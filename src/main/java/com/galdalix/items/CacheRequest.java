package com.galdalix.items;

public interface CacheRequest {
    boolean isNeeded();
    String getKey();
    CacheEntry load();
    void onLoaded(CacheEntry entry);
}
