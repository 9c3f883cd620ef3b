/*
 * Growable float list: add appends, enlarging the backing array by 4096 slots when it is full, and
 * clear resets the count but keeps the storage. getArray returns the backing array, valid up to
 * size(); toArray copies just that part.
 */
package com.galdalix.common.util;

/** Growable list of floats. */

public class FloatList
{
  public final int size()
  {
    return this.count;
  }
  
  public final float[] toArray()
  {
    float[] array = new float[this.count];
    System.arraycopy(this.data, 0, array, 0, this.count);

    return array;
  }
  
  public final float[] getArray()
  {
    return this.data;
  }
  
  public final void add(float value)
  {
    if (this.count == this.data.length)
    {
      float[] dat = new float[this.count + GROW_SIZE];
      System.arraycopy(this.data, 0, dat, 0, this.count);
      this.data = dat;
    }

    this.data[this.count++] = value;
  }
  
  public final void clear()
  {
    this.count = 0;
  }
  
  private static final int GROW_SIZE = 4096;

  private int count;

  private float[] data = new float[GROW_SIZE];
}
