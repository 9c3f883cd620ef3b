package com.galdalix.bufferedimage;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Weak reference keyed on key so that we can find the map entry
 */

class KeyedWeakReference<K, V> extends WeakReference<K> {

  /**
   * The key association for this reference
   */

  final Object key;

  /**
   * @param referent  the object to associate
   * @param key the key to associate
   * @param queue the reference queue
   */

  KeyedWeakReference(final K referent, final V key,
      final ReferenceQueue<? super K> queue) {
    super(referent, queue);
    this.key = key;
  }
}
