package com.galdalix.export;

import javolution.context.LocalContext;

/**
 * Holds the current export name in a javolution local context.
 */

public class ExportNameContext {
  
  /**
   * Get the current name for the current context
   * @return a name
   */
  
  public static String getCurrentName() {
    String ref = (String) reference.get();
    if (ref == null) {
      throw new NullPointerException();
    }
    return ref;
  }
  
  /**
   * Set the current export name
   * @param name as provided
   */
  
  public static void setCurrentName(final String name) {
    reference.set(name);
  }
  
  // Private members
  
  /**
   * Reference to the current name
   */
  
  private static final LocalContext.Reference reference = new LocalContext.Reference(null);
  
  private ExportNameContext() {
    // Disallow
  }
  
}
