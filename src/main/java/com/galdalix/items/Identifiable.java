package com.galdalix.items;

/**
 * Something known by an int id.
 */
public interface Identifiable {

    int getId();
}
