package com.galdalix.stingray.ddpdf;

import java.util.Map;

import javolution.util.FastMap;

/**
 * Named values kept with a document. Every method locks this instance, which callers also use as
 * a lock.
 */
public class AttributeStore {
  private final Map values = new FastMap();

  public final synchronized Object get(String key) {
    return values.get(key);
  }

  public final synchronized void put(String key, Object value) {
    values.put(key, value);
  }

  public final synchronized String[] keys() {
    return (String[]) values.keySet().toArray(new String[values.size()]);
  }
}
