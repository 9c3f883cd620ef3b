/*
 * Wraps a FastPendingColumnList whose elements are StyledColumn objects and exposes it as a
 * Bounded group. Element access, size, score and first-class elements pass straight through to
 * that list, while the owning table is taken from the first column. Cell queries merge the list's
 * elements with the owner's blocks, and secondary cells are that merge minus the primary elements.
 * Bounds come either from the owning table or from unions of the columns' own bounds.
 */
package com.galdalix.stingray.styledtext;

import com.galdalix.stingray.styledtext.internal.FastPendingColumnList;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class ColumnList implements Bounded
{
  FastPendingColumnList elements;

  public Object getElement(int order)
  {
    return elements.get(order);
  }
  
  /**
   * The first column's owner stands for the whole list; an empty list has no owner and yields
   * null.
   */
  public StyledTable getOwner()
  {
    if (elements.size() == 0)
      return null;
    
    return ((StyledColumn)elements.get(0)).getOwner();
  }
  
  /**
   * Builds a new list with the wrapped list's elements first, then every block of the owning
   * table; at least one column must exist so that getOwner is not null.
   */
  public List getAllCells()
  {
    List list = elements.getAllElements();
    
    ArrayList cells = getOwner().getBlocks();
    List result = new ArrayList();
    result.addAll(list);
    result.addAll(cells);
    
    return result;
  }
  
  public List getPrimaryElements()
  {
    List bestSetElements = elements.getFirstClassElements();
    return bestSetElements;
  }
  
  public List getSecondaryCells()
  {
    // getAllCells returns a fresh list, so removing the primary elements here does not touch the
    // wrapped list or the owner's blocks.
    List all = getAllCells();
    all.removeAll(getPrimaryElements());
    return all;
  }
  
  public int getScore()
  {
    return elements.getScore();
  }
  
  public int getSize()
  {
    return elements.size();
  }

  public ColumnList()
  {
    this.elements = new FastPendingColumnList();
  }

  public ColumnList(FastPendingColumnList elements)
  {
    this.elements = elements;
  }
  
  @Override
  public String toString()
  {
    return elements.toString();
  }

  //  Bounded
  
  @Override
  public Rectangle getBounds()
  {
    // Reports the whole owning table's bounds rather than the union of the columns; null for an
    // empty list.
    StyledTable parent = getOwner();
    if (parent != null)
      return parent.getBounds();
    return null;
  }
  
  //  Utilities 
  
  public Rectangle getBoundsUnion()
  {
    Rectangle unifiedBounds = null; 
    // Folds Rectangle.union over each column's bounds, starting from the first column; returns
    // null when the list is empty.
    for (int x = 0; x < elements.size(); x++)
      {
        StyledColumn current = (StyledColumn)elements.get(x);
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
    for (int x = 0; x < elements.size(); x++)
      {
        StyledColumn current = (StyledColumn)elements.get(x);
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
