package com.galdalix.export;

import com.galdalix.stingray.styledtext.StyledTable;

public interface TableWriter {

  /**
   * Add a table to the writer
   * @param table as provided
   * @param row as provided
   * @param col as provided
   */
  
  void addTable(StyledTable table, int row, int col);
  
  /**
   * Write all tables
   */

  void write();

}
