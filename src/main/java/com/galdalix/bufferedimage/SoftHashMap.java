package com.galdalix.bufferedimage;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A map whose values are held by soft references: the garbage collector may drop an entry when
 * memory runs short, after which get returns null for its key.
 */
class SoftHashMap<K, V> {

    private final Map<K, Entry<K, V>> map = new HashMap<K, Entry<K, V>>();

    private final ReferenceQueue<V> queue = new ReferenceQueue<V>();

    private static class Entry<K, V> extends SoftReference<V> {
        final K key;

        Entry(K key, V value, ReferenceQueue<V> queue) {
            super(value, queue);
            this.key = key;
        }
    }

    public V get(K key) {
        purge();
        Entry<K, V> entry = map.get(key);
        return entry == null ? null : entry.get();
    }

    public V put(K key, V value) {
        purge();
        Entry<K, V> old = map.put(key, new Entry<K, V>(key, value, queue));
        return old == null ? null : old.get();
    }

    /** Removes the entries whose values have been collected. */
    @SuppressWarnings("unchecked")
    private void purge() {
        Reference<? extends V> ref;
        while ((ref = queue.poll()) != null) {
            Entry<K, V> entry = (Entry<K, V>) ref;
            if (map.get(entry.key) == entry) {
                map.remove(entry.key);
            }
        }
    }
}
