package com.galdalix.controller;

/**
 * Listener interface for requests to open the given paths
 */
public interface IOpener {
  
  /**
   * A single call may carry several paths at once.
   */
  public void onOpen(String[] fullPaths);
  
}
