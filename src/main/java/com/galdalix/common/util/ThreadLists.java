package com.galdalix.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javolution.util.LocalMap;

/**
 * Keeps one list per thread, keyed by its Thread object. Each public call resolves its list once,
 * so a setThread override is used up by exactly that call, which is the next call of the thread that
 * set it.
 */
public class ThreadLists {
  public static void add(Object element) {
    currentList().add(element);
  }

  /**
   * Moves the element to the end of the list, or adds it there if it was absent.
   */
  public static void touch(Object element) {
    List elements = currentList();
    elements.remove(element);
    elements.add(element);
  }

  public static void remove(Object obj) {
    currentList().remove(obj);
  }

  public static List snapshot() {
    return new ArrayList(currentList());
  }

  public static void clear() {
    currentList().clear();
  }

  public static void setThread(Thread thread) {
    threadOverride.set(thread);
  }

  private ThreadLists() {}

  private static List currentList() {
    // the override applies to the next lookup only
    Thread key = (threadOverride.get() == null)
        ? Thread.currentThread()
        : (Thread) threadOverride.get();
    threadOverride.remove();

    List results = (List) threadLists.get(key);
    // The first lookup for a thread creates its empty list, so callers never get null.
    if (results == null) {
      threadLists.put(key, results = new ArrayList());
    }
    return results;
  }

  private static Map threadLists = new LocalMap();
  private static final ThreadLocal threadOverride = new ThreadLocal();
}
