package com.galdalix.stingray.ddpdf;

import de.intarsys.pdf.pd.PDPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javolution.util.FastMap;

/**
 * Render data of one document: single values by key, and lists of values per PDF page and key.
 * Every method locks this instance.
 */
public class PageDataStore {
  private final Map values = new FastMap();

  private final Map pageValues = new FastMap();

  public final synchronized Object get(String key) {
    return values.get(key);
  }

  public final synchronized void put(String key, Object value) {
    values.put(key, value);
  }

  public final synchronized void remove(String key) {
    values.remove(key);
  }

  public final synchronized void addPageValue(PDPage page, String key, Object value) {
    Map byKey = (Map) pageValues.get(page);
    if (byKey == null) {
      byKey = new FastMap();
      pageValues.put(page, byKey);
    }
    List list = (List) byKey.get(key);
    if (list == null) {
      list = new ArrayList();
      byKey.put(key, list);
    }
    list.add(value);
  }

  /**
   * Null when nothing was added for that page and key.
   */
  public final synchronized List getPageValues(PDPage page, String key) {
    Map byKey = (Map) pageValues.get(page);
    return byKey == null ? null : (List) byKey.get(key);
  }
}
