package com.galdalix.controller;

/**
 * Listener interface for receiving a quit event
 */
public interface QuitHandler {
  
  /**
   * Invoked by ConsoleUi.quit, which skips the call when no handler is set.
   */
  void handle();
  
}
