package com.galdalix.common.serial;

import java.util.Arrays;

/**
 * Snapshot of a row of setting values. Two snapshots are equal when their values are, value by
 * value; two values of the same class with the same text also count as equal (FontSubstitutions
 * has no equals of its own). The id is derived from the values' text, so it is the same in every
 * run for the same settings.
 */
public class ArraySnapshot implements Snapshot {

  private final Object[] values;

  public ArraySnapshot(Object[] values) {
    this.values = values.clone();
  }

  @Override
  public int getId() {
    return Arrays.deepToString(values).hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ArraySnapshot)) return false;
    Object[] other = ((ArraySnapshot) obj).values;
    if (other.length != values.length) return false;
    for (int i = 0; i < values.length; i++) {
      Object a = values[i];
      Object b = other[i];
      if (a == null ? b != null : !(a.equals(b)
          || (b != null && a.getClass() == b.getClass() && String.valueOf(a).equals(String.valueOf(b))))) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    return getId();
  }
}
