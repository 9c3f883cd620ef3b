/*
 * Wraps a FastPendingRowList whose elements are StyledRow objects and exposes it as a Bounded
 * group. Row access, size, score and first-class elements pass straight through to that list, and
 * the owning table is taken from the first row. Cell queries merge the list's elements with the
 * owner's blocks, and secondary cells are that merge minus the primary rows. Bounds come either
 * from the owning table or from unions of the rows' own bounds.
 */
package com.galdalix.stingray.styledtext;

import com.galdalix.stingray.styledtext.internal.FastPendingRowList;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class RowList implements Bounded
{
  FastPendingRowList rows;

  public Object getRow(int order)
  {
    return rows.get(order);
  }
  
  /**
   * The first row's owner stands for the whole list; an empty list has no owner and yields null.
   */
  public StyledTable getOwner()
  {
    if (rows.size() == 0)
      return null;
    
    return ((StyledRow)rows.get(0)).getOwner();
  }
  
  /**
   * Builds a new list with the wrapped list's elements first, then every block of the owning
   * table; at least one row must exist so that getOwner is not null.
   */
  public List getAllCells()
  {
    List list = rows.getAllElements();
    
    ArrayList cells = getOwner().getBlocks();
    List result = new ArrayList();
    result.addAll(list);
    result.addAll(cells);
    
    return result;
  }
  
  public List getPrimaryRows()
  {
    List bestSetFirstClassRows = rows.getFirstClassElements();
    return bestSetFirstClassRows;
  }
  
  public List getSecondaryCells()
  {
    // getAllCells returns a fresh list, so removing the primary rows here leaves the wrapped list
    // and the owner's blocks unchanged.
    List all = getAllCells();
    all.removeAll(getPrimaryRows());
    return all;
  }
  
  public int getScore()
  {
    return rows.getScore();
  }
  
  public int getSize()
  {
    return rows.size();
  }

  public RowList()
  {
    this.rows = new FastPendingRowList();
  }

  public RowList(FastPendingRowList rows)
  {
    this.rows = rows;
  }
  

  @Override
  public String toString()
  {
    return rows.toString();
  }

  //  Bounded
  
  @Override
  public Rectangle getBounds()
  {
    // Reports the whole owning table's bounds rather than the union of the rows; null for an empty
    // list.
    StyledTable parent = getOwner();
    if (parent != null)
      return parent.getBounds();
    return null;
  }
  
  //  Utilities 
  
  public Rectangle getBoundsUnion()
  {
    Rectangle unifiedBounds = null; 
    // Folds Rectangle.union over each row's bounds, starting from the first row; returns null when
    // the list is empty.
    for (int x = 0; x < rows.size(); x++)
      {
        StyledRow current = (StyledRow)rows.get(x);
        if (unifiedBounds == null)
          {
            unifiedBounds = current.getBounds();
          } else {
            unifiedBounds = unifiedBounds.union(current.getBounds());
          }
      }
    return unifiedBounds;
  }
  
  public Rectangle2D.Double getBounds2DUnion()
  {
    Rectangle2D.Double unifiedBounds = null; 
    for (int x = 0; x < rows.size(); x++)
      {
        StyledRow current = (StyledRow)rows.get(x);
        if (unifiedBounds == null)
          {
            unifiedBounds = current.getBounds2D();
          } else {
            // Rectangle2D.Double.createUnion returns a Rectangle2D.Double, so this cast holds.
            unifiedBounds = (Rectangle2D.Double)unifiedBounds.createUnion(current.getBounds2D());
          }
      }
    return unifiedBounds;
  }
  
}
