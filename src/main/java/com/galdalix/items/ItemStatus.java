package com.galdalix.items;

public interface ItemStatus {
    String getImageAlias();
}
