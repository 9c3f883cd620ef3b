package com.galdalix.stingray.styledtext;

import java.util.Comparator;

/**
 * Folds three keys into one int: position difference times 10000, minus the length difference,
 * minus 100 when entry0 spans.
 */
final class ColumnEntryOrder implements Comparator
{
  @Override
  public int compare(Object obj0, Object obj1)
  {
    ColumnEntry entry0 = (ColumnEntry)obj0;
    ColumnEntry entry1 = (ColumnEntry)obj1;

    //  First order by column start (primary sort)
    int result = (entry0.position - entry1.position) * 10000;

    //  Second order by column length (secondary sort)
    result -= (entry0.length - entry1.length);

    //  Third order spanning entries first (tertiary sort)
    result -= entry0.spanning ? 100 : 0;
    
    // For example, positions 3 and 2 with lengths 1 and 4 give 10000 + 3 = 10003.
    return result;
  }
}
