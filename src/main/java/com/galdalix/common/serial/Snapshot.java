package com.galdalix.common.serial;

/**
 * Snapshot created by {@link IProfile#createSnapshot(Object[])}.
 */
public interface Snapshot {

  public int getId();
  
}
