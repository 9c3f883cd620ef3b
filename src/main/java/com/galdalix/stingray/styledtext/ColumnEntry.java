/*
 * Record of one cell's place in a column: its owning StyledColumn, the cell, a spanning flag,
 * start position and length.
 */
package com.galdalix.stingray.styledtext;

class ColumnEntry
{
  StyledTableCell cell;
  boolean spanning;
  int position;
  int length;

  final StyledColumn owner;

  /**
   * Stores the arguments as given; isSpanning becomes spanning and start becomes position.
   */
  public ColumnEntry(StyledColumn owner, StyledTableCell cell, boolean isSpanning, int start, int length)
  {
    this.owner = owner;
    this.cell = cell;
    this.spanning = isSpanning;
    this.position = start;
    this.length = length;
  }
}
