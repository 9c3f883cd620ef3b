package com.galdalix.export;

import com.galdalix.export.xls.XlsTableWriter;

import java.io.File;

/**
 * Factory class for creating writers, using XLS
 */

public class WriterFactory {
  
  /**
   * extension
   */
  
  public static final String fileExtension = "xls";
  
  /**
   * Create a table writer
   * @param file the file to write to
   * @return a TableWriter instance
   */
  
  public static TableWriter create(final File file) {
    return new XlsTableWriter(file);
  }
  
}
