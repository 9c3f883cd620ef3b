/*
 * Keeps two separate string-keyed maps: put and get hold values, while mark and contains only
 * record that a key was seen, so contains never looks at values. Every method synchronizes on the
 * instance.
 */
package com.galdalix.stingray.options;

import javolution.util.FastMap;

public class ObjectCache {

    public final synchronized Object get(String key) {
        return values.get(key);
    }

    public final synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public final synchronized boolean contains(String key) {
        return markers.containsKey(key);
    }

    public final synchronized void mark(String key) {
        markers.put(key, key);
    }

    private FastMap values = new FastMap();

    private FastMap markers = new FastMap();
}
