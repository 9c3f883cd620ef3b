package com.galdalix.bufferedimage;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A map holding its values through weak references, so that the garbage collector may
 * clear them. Entries whose values were collected are purged on access. Strong
 * references to the most recently used values are kept up to a fixed capacity.
 */
public class ReferenceCache<K, V> implements Map<K, V> {
  
  /**
   * The default capacity of a cache if none is specified.
   */
  
  private static final int DEFAULT_CAPACITY = 5;
  
  /**
   * The interior map of keys to weak references.
   */
  
  private final Map<K, KeyedWeakReference<V, K>> map;

  /**
   * Reference queue into which cleared references are placed
   */

  private final ReferenceQueue<V> refQueue;

  /**
   * The maximum number of values that can be held for the purpose of preventing
   * garbage collection.
   */
  
  private final int strongCapacity;
  
  /**
   * The collection of strong references held if a capacity greater than zero.
   */
  
  private final Queue<V> strongRefs;

  /**
   * Lock used to access the members
   */

  private final ReentrantLock lock;

  /**
   * Create a cache with the default capacity of five values.
   */
  
  public ReferenceCache() {
    this(DEFAULT_CAPACITY);
  }
  
  /**
   * Create a cache with the given number of strongly held values.
   * 
   * @param size the number of values this cache holds strongly
   */
  
  public ReferenceCache(final int size) {
    strongCapacity = Math.max(0, size);
    refQueue = new ReferenceQueue<V>();
    lock = new ReentrantLock();
    map = new ConcurrentHashMap<K, KeyedWeakReference<V, K>>();
    strongRefs = new ConcurrentLinkedQueue<V>();
  }
  
  /**
   * Create a cache of the default size initialized with the given key-value pairs.
   * 
   * @param cache
   *          the map from which to load the cache initially
   */
  
  public ReferenceCache(final Map<K, V> cache) {
    this(DEFAULT_CAPACITY);
    putAll(cache);
  }
  
  /**
   * Create a cache of a given size initialized with the given key-value pairs.
   * 
   * @param cache
   *          the map from which to load the cache initially
   * @param cacheSize
   *          the size of the cache in terms of number of values to hold onto
   */
  
  public ReferenceCache(final Map<K, V> cache, final int cacheSize) {
    this(cacheSize);
    putAll(cache);
  }
  
  /**
   * Locates the given value in the cache, returning NULL if it is not found. If the
   * entry is present it is refreshed, otherwise it is cleared out.
   * 
   * @param key
   *          the id of the object to retrieve.
   * @return the object according to its id or NULL if no such object exists in the
   *         cache.
   */

  @Override
  public V get(final Object key) {
    expungeStale();
    V value = null;
    final KeyedWeakReference<V, K> ref = map.get(key);
    if (ref != null) {
      value = ref.get();
      if (value == null) {
        map.remove(key);
      } else {
        addStrong(value);
      }
    }
    return value;
  }

  /**
   * Make the given value a strong reference.
   * @param value as provided
   */

  private void addStrong(final V value) {
    lock.lock();
    try {
      strongRefs.add(value);
      evictExcess();
    } finally {
      lock.unlock();
    }

  }

  /**
   * Drop the oldest strong references beyond the capacity
   */

  private void evictExcess() {
    while (strongRefs.size() > strongCapacity) {
      strongRefs.poll();
    }
  }

  /**
   * Remove entries whose values have been collected from the main map
   */

  @SuppressWarnings("unchecked")
  private void expungeStale() {
    KeyedWeakReference<V, K> ref = null;
    while ((ref = (KeyedWeakReference<V, K>) refQueue.poll()) != null) {
      map.remove(ref.key, ref);
    }
  }

  /**
   * Returns true if there are no elements in this cache.
   * 
   * @return true for no elements, false otherwise
   */

  @Override
  public boolean isEmpty() {
    expungeStale();
    return map.isEmpty();
  }

  /**
   * Returns true if the cache has an element that corresponds to the given key.
   * 
   * @param key
   *          the id to compare
   * @return true if the key is present, false otherwise
   */

  @Override
  public boolean containsKey(final Object key) {
    expungeStale();
    return map.containsKey(key);
  }

  /**
   * Performs a linear search of all entries in this cache, a naturally expensive
   * operation but possible nevertheless.
   * 
   * @param value
   *          the value to look for.
   * @return true if the value is to be found, false otherwise.
   */

  @Override
  public boolean containsValue(final Object value) {
    expungeStale();
    final Collection<V> values = values();
    return values != null && values.contains(value);
  }

  /**
   * Puts all elements from one map into the cache.
   * 
   * @param m the map of elements to be copied into the cache.
   */

  @Override
  public void putAll(final Map<? extends K, ? extends V> m) {
    if (m != null && !m.isEmpty()) {
      for (final Entry<? extends K, ? extends V> entry : m.entrySet()) {
        put(entry.getKey(), entry.getValue());
      }
    } else {
      expungeStale();
    }

  }

  /**
   * Returns a Set of keys as they appear without inspecting the actual values.
   * 
   * @return the keys in the map (minus collected references)
   */

  @Override
  public Set<K> keySet() {
    expungeStale();
    return map.keySet();
  }

  /**
   * Returns a Collection of existing values, doing a get on the actual keys and
   * returning all non-null values.
   * 
   * @return collection of existing values.
   */

  @Override
  public Collection<V> values() {
    expungeStale();
    final Collection<K> keys = map.keySet();
    if (keys.isEmpty()) {
      return Collections.emptySet();
    }
    final Collection<V> result = new ArrayList<V>(keys.size());
    for (final K key : keys) {
      final V value = get(key);
      if (value != null) {
        result.add(value);
      }
    }
    return result;
  }

  /**
   * Add an item to the cache replacing the existing object associated with that id.
   * 
   * @param key
   *          the key to associated with the object.
   * @param value
   *          the value associated with the key.
   * @return the previous value, or null if there was none or it was collected
   */

  @Override
  public V put(final K key, final V value) {
    expungeStale();
    final KeyedWeakReference<V, K> ref = new KeyedWeakReference<V, K>(value, key, refQueue);
    final KeyedWeakReference<V, K> wre = map.put(key, ref);
    addStrong(value);
    return wre != null ? wre.get() : null;
  }

  /**
   * Removes the object associated with the given id, or returns null if no such value
   * previously existed.
   * 
   * @param key
   *          the key for which to remove.
   * @return null for no value, the removed value otherwise.
   */

  @Override
  public V remove(final Object key) {
    expungeStale();
    final KeyedWeakReference<V, K> ref = map.remove(key);
    return ref != null ? ref.get() : null;
  }

  /**
   * Clears all existing values in this cache.
   */

  @Override
  public void clear() {
    lock.lock();
    try {
      strongRefs.clear();
    } finally {
      lock.unlock();
    }
    expungeStale();
    map.clear();
  }

  /**
   * Returns the number of entries after purging those whose values were collected.
   * 
   * @return the number of entries held by this cache.
   */

  @Override
  public int size() {
    expungeStale();
    return map.size();
  }

  /**
   * Get all entries in this cache.
   * 
   * @return set of entries that were present during the collection of values.
   */

  @Override
  public Set<Entry<K, V>> entrySet() {
    expungeStale();
    final Collection<K> keys = map.keySet();
    if (keys.isEmpty()) {
      return Collections.emptySet();
    }
    final Map<K, V> entries = new HashMap<K, V>(keys.size());
    for (final K key : keys) {
      V value = get(key);
      if (value != null) {
        entries.put(key, value);
      }
    }
    return entries.entrySet();
  }

}
