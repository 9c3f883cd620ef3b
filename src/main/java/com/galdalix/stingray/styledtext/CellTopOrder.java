package com.galdalix.stingray.styledtext;

import java.util.Comparator;

/**
 * Orders cells by the top of their bounds.
 */
final class CellTopOrder implements Comparator  
{

  @Override
  public int compare(Object object0, Object object1)
  {
    StyledTableCell cell0 = (StyledTableCell)object0;
    StyledTableCell cell1 = (StyledTableCell)object1;
    
    //  order cells by top:
    
      double primary = cell0.getBlock().getBounds().getMinY() 
        - cell1.getBlock().getBounds().getMinY();
	// The double difference is truncated toward zero, so tops less than one unit apart compare as
	// equal.
	return (int)primary;
    }
   
  }
