package com.galdalix.stingray.styledtext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unmodifiable copy of a list of elements, sorted by their bounds.
 */
public class SortedElementList
{

  private List items;

  public SortedElementList(List elements) 
  {
    // Copying first means sorting never reorders the caller's list, and later changes to it are
    // not seen.
    ArrayList newElements = new ArrayList(elements);
    Collections.sort(newElements, Bounded.BOUNDS_ORDER);
    items = Collections.unmodifiableList(newElements);
  }

  public final List getItems()
  {
    return items;
  }

}
