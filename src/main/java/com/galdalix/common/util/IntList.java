/*
 * Growable int list on the same pattern as FloatList, adding sort, search and range removal over
 * the first size() elements; getArray exposes the backing array.
 */
package com.galdalix.common.util;

import java.util.Arrays;

/** Growable list of ints */

public class IntList
{
  public final int size()
  {
    return this.count;
  }
  
  public final int binarySearch(int value)
  {
    return Utils.indexOf(this.data, value, this.count);
  }
  
  public final int[] toArray()
  {
    int[] array = new int[this.count];
    System.arraycopy(this.data, 0, array, 0, this.count);

    return array;
  }
  
  public final int[] getArray()
  {
    return this.data;
  }
  
  public final void add(int value)
  {
    if (this.count == this.data.length)
    {
      int[] dat = new int[this.count + GROW_SIZE];
      System.arraycopy(this.data, 0, dat, 0, this.count);
      this.data = dat;
    }
    
    this.data[this.count++] = value;
  }
  
  /**
   * Removes number elements starting at index by shifting the tail down; only index is
   * range-checked. Example: count 10, index 2, number 3 moves elements 5 to 9 into 2 to 6, leaving
   * count 7.
   */
  public final void removeRange(int index, int number)
  {
    if (index < 0 || index >= this.count)
    {
      throw new ArrayIndexOutOfBoundsException();
    }
    
    if (index < this.count - number)
    {
      System.arraycopy(
        this.data, index + number, this.data, index, this.count - index - number);
    }
    
    this.count -= number;
  }
  
  public final void clear()
  {
    this.count = 0;
  }
  
  /**
   * Sorts only the used part.
   */
  public final void sort()
  {
    Arrays.sort(this.data, 0, this.count);
  }
  
  private static final int GROW_SIZE = 4096;

  private int count;

  private int[] data = new int[GROW_SIZE];
}
