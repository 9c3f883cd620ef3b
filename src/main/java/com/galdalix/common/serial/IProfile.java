package com.galdalix.common.serial;

/**
 * Persistable profile.<BR>
 * Classes implementing this interface should implement "assignFrom(IProfile)".
 */
public interface IProfile extends IPersistable {
  
  public boolean isReadOnly();
  
  public Snapshot createSnapshot(Object[] contextParams);
  
  public IProfile copy();
  
  public IProfile assignFrom(IProfile profile);
  
  /**
   * Sort order of serialized profiles.
   * @return sort order of this profile
   */
  public int getSortOrder();
  
}
