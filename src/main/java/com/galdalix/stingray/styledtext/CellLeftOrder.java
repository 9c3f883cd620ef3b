package com.galdalix.stingray.styledtext;

import java.util.Comparator;

/**
 * Orders cells by the left edge of their bounds.
 */
final class CellLeftOrder implements Comparator  
{

  @Override
  public int compare(Object object0, Object object1)
  {
    StyledTableCell cell0 = (StyledTableCell)object0;
    StyledTableCell cell1 = (StyledTableCell)object1;
    
    //  order cells by left:
    
	int primary = (int)(
				 cell0.getBlock().getBounds().getMinX() 
			- cell1.getBlock().getBounds().getMinX()
			);
	// The difference is taken in double and then truncated, so left edges less than one unit apart
	// compare as equal.
	return primary;
    }
   
  }
