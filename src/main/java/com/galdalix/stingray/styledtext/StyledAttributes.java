/*
 * Holds the first column and row indices, a cell list and an extra list handed in at construction,
 * plus two string-keyed stores: a flat map of single attributes and a map of named sub-maps.
 * Sub-maps are created on first request, so callers can fill them through the returned reference.
 */
package com.galdalix.stingray.styledtext;

import java.util.List;
import java.util.Map;

import javolution.util.FastMap;

public class StyledAttributes
{

  public static final int KIND_0 = 0;
  public static final int KIND_1 = 1;
  public static final int KIND_2 = 2;
  
  public static final int MODE_0 = 0;
  public static final int MODE_1 = 1;
  public static final int MODE_2 = 2;
  
  private int firstColumn;
  private int firstRow;

  /**
   * Both lists are kept by reference, so later changes by the caller show through the getters.
   */
  private List cellList;
  private List extraList;
  
  private Map attributeMaps = new FastMap();
  
  private Map attributes = new FastMap();
  
  public StyledAttributes(int firstColumn, int firstRow, List cellList, List extraList)
  {
    this.firstColumn = firstColumn;
    this.firstRow = firstRow;
    this.cellList = cellList;
    this.extraList = extraList;
  }

  public final int getFirstRow()
  {
    return firstRow;
  }

  public final int getFirstColumn()
  {
    return firstColumn;
  }

  public final List getCellList()
  {
    return cellList;
  }

  public final List getExtraList()
  {
    return extraList;
  }

  public final Map getAttributeMaps()
  {
    return attributeMaps;
  }

  /**
   * On the first request for a type, an empty FastMap is created and stored, so repeated calls
   * with the same type return the same map and writes into it persist.
   */
  public final Map getAttributeMap(String type)
  {
    Map map = (Map)attributeMaps.get(type);
    if (map == null)
    {
      map = new FastMap();
      attributeMaps.put(type, map);
    }
      
    return map;
  }
  
  public final Object getAttribute(String key)
  {
    return attributes.get(key);
  }
  
  /**
   * Only the first column can be changed after construction; the first row has no setter.
   */
  public final void setFirstColumn(int firstColumn)
  {
    this.firstColumn = firstColumn;
  }
 
  public final void setAttribute(String key, Object value)
  {
    attributes.put(key, value);
  }
  
}
