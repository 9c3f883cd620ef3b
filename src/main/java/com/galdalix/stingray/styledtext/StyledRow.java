/*
 * Picks, for the inclusive range of table rows start..end, the cells of the owning StyledTable
 * that can be shown together as one row, and derives a score and bounding rectangles from them.
 * getVisibleCells walks the range row by row and column by column, and keeps each cell whose row
 * span stays inside the range and whose block does not horizontally overlap a cell already kept;
 * the kept cells are then sorted. getHiddenCells is the range's cells minus the visible ones.
 * Score and bounds are built from the visible cells. Each result is computed on first request and
 * kept, so later changes to start, end, owner or scoreMode do not show in it.
 */
package com.galdalix.stingray.styledtext;

import com.galdalix.stingray.styledtext.internal.PendingColumnSpan;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StyledRow
{

  /**
   * Inclusive table row indices; equals and hashCode depend on these two fields alone.
   */
  public int start;
  public int end;
  private ArrayList cells;
  private ArrayList visibleCells;
  private ArrayList hiddenCells;
  private StyledTable owner;

  private int scoreMode = SCORE_CELL_AREA;
  boolean scorePending;

  public static final int SCORE_CELL_AREA = 0;
  public static final int SCORE_CELL_COUNT = 1;
    
  /**
   * A range with end - start above this, i.e. more than 31 rows, gets neither visible nor
   * collected cells.
   */
  public static final int MAX_SPAN = 30;

  public StyledRow(StyledTable owner, int start, int end)
  {
    this.owner = owner;
    this.start = start;
    this.end = end;
    this.scorePending = true;
    score = 0;
    this.cells = null;
    this.visibleCells = null;
    this.hiddenCells = null;
  }

  public ArrayList getCells()
  {
    if (cells == null) 
    {
      cells = computeCells();
    }
    return cells;
  }

  public ArrayList getVisibleCells()
  {
    if (visibleCells == null) 
    {
      visibleCells = computeVisibleCells();
    } 

    return visibleCells;
  }
    
  private ArrayList computeVisibleCells()
  {
    ArrayList result = new ArrayList();

    if (end - start > MAX_SPAN)
      {
        // row spans too many rows => ignored..
        return result;
      }

    int ct = owner.getColCount();
    // Here x is the row and y the column, matching getCell(row, column) as used by StyledColumn.
    for (int x = start; x <= end; x++)
      {
        for (int y = 0; y < owner.getColCount(); y++)
          {
            StyledTableCell current = owner.getCell(x, y);
            if (current != null)
              {
                // A cell at row 3 with row span 2 covers rows 3..4, so it is kept only if end >=
                // 4.
                if (x + current.getRowSpan() - 1 <= end)
                  {
                    if (!overlapsExisting(current, result))
                      {
                        result.add(current);
                        // Once more cells are kept than the table has columns, both indices jump
                        // to half of Integer.MAX_VALUE, which ends both loops without overflowing
                        // on increment.
                        if (result.size() > ct)
                          {
                            // more cells than columns: stop both loops
                            x = Integer.MAX_VALUE / 2;
                            y = Integer.MAX_VALUE / 2;
                          }
                      }
                  }
              }
          }
      }

    Collections.sort(result, CELL_ORDER);
    
    return result;
  }
  
  public ArrayList getHiddenCells()
  {
    if (hiddenCells == null)
    {
      hiddenCells = computeHiddenCells();
    }
    return hiddenCells;
  }
  
  /**
   * Depends on StyledTableCell.equals to find which collected cells are visible.
   */
  private ArrayList computeHiddenCells()
  {
    ArrayList result = new ArrayList();
    result.addAll(getCells());
    result.removeAll(getVisibleCells());
    return result;
  }

  public ArrayList computeCells()
  {
    ArrayList result = new ArrayList();

    // Unlike StyledColumn, an oversized range collects nothing here, so its hidden list is empty
    // too.
    if (end - start > MAX_SPAN)
      {
        // row spans too many rows => ignored..
        return result;
      }
    
    for (int x = start; x <= end; x++)
      {
        for (int y = 0; y < owner.getColCount(); y++)
          {
            StyledTableCell current = owner.getCell(x, y);
            if (current != null)
              {
                result.add(current);
              }
          }
      }
    
    return result;
  }
    
  //  Score:
  private int score;
  /**
   * The score is summed once, on the first call, in the mode set at that time: area mode adds
   * width * height of each visible block and count mode adds 1 per block. A nonzero total is
   * raised by 1. Three visible cells give 4 in count mode; no visible cells give 0.
   */
  public int getScore()
  {
    if (scorePending)
      {
        scorePending = false;
        ArrayList visibleChunks = getVisibleCells();
        for (int x = 0; x < visibleChunks.size(); x++)
          {
            StyledTableCell current = (StyledTableCell)visibleChunks.get(x);
            Rectangle r = current.getBlock().getBounds();
            int area = ((int)r.width) * ((int)r.height);
            if (scoreMode == SCORE_CELL_COUNT)
              {
                score += 1;
              } else if (scoreMode == SCORE_CELL_AREA)
                {
                  score += area;
                }
          }
        if (score > 0)
          {
            score++;
          }
      }
    return score;
  }
  
  /**
   * For start 1, end 3: 31 * (31 + 3) + 1 = 1055.
   */
  @Override
  public int hashCode()
  {
    final int PRIME = 31;
    int result = 1;
    result = PRIME * result + end;
    result = PRIME * result + start;
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    final StyledRow other = (StyledRow)obj;
    if (end != other.end)
      return false;
    if (start != other.start)
      return false;
    return true;
  }

  /**
   * Only horizontal extents are compared, with strict bounds. Blocks spanning x 0..20 and x 20..30
   * share only an edge and do not overlap; one starting at x 19 would overlap.
   */
  public boolean overlapsExisting(StyledTableCell candidate, ArrayList existing)
  {
    Rectangle candidateRectangle = candidate.getBlock().getBounds();

    for (int x = 0; x < existing.size(); x++)
      {
        Rectangle existingRectangle = ((StyledTableCell)existing.get(x)).getBlock().getBounds();
        if (existingRectangle.getMinX() < candidateRectangle.getMaxX())
          {
            if (candidateRectangle.getMinX() < existingRectangle.getMaxX())
              {
                return true;
              }
          }
      }
    return false;
  }

//  StyledRow Getters, Setters:
  public StyledTable getOwner()
  {
    return owner;
  }

  public void setOwner(StyledTable owner)
  {
    this.owner = owner;
  }

  @Override
  public String toString()
  {
    return "(" + start + ", " + end + ")";
  }

  //  Bounds:
  private Rectangle bounds;
  
  public Rectangle getBounds()
  {
    if (bounds == null)
    {
      bounds = computeBounds();
    }
    return bounds;
  }
  
  /**
   * The union of the visible cells' block bounds; null when there are no visible cells.
   */
  private Rectangle computeBounds()
  {
    Rectangle unifiedBounds = null; 
    ArrayList visibleChunks = getVisibleCells();
    for (int x = 0; x < visibleChunks.size(); x++)
      {
        StyledTableCell current = (StyledTableCell)visibleChunks.get(x);
        Rectangle currentRect = current.getBlock().getBounds();
        if (unifiedBounds == null)
          {
            unifiedBounds = currentRect;
          } else {
            unifiedBounds = unifiedBounds.union(currentRect);
          }
      }
    return unifiedBounds;
  }

  //  Bounds 2D:
  private Rectangle2D.Double bounds2D;
  
  public Rectangle2D.Double getBounds2D()
  {
    if (bounds2D == null)
    {
      bounds2D = computeBounds2D();
    }
    return bounds2D;
  }
  
  /**
   * Uses glyph bounds instead of block bounds. createUnion on a Rectangle2D.Double yields a
   * Rectangle2D.Double, so the cast holds. The result is null when there are no visible cells.
   */
  private Rectangle2D.Double computeBounds2D()
  {
    Rectangle2D.Double unifiedBounds = null; 
    ArrayList visibleChunks = getVisibleCells();
    for (int x = 0; x < visibleChunks.size(); x++)
      {
        StyledTableCell current = (StyledTableCell)visibleChunks.get(x);
        Rectangle2D.Double currentRect = current.getBlock().getGlyphBounds();
        if (unifiedBounds == null)
          {
            unifiedBounds = currentRect;
          } else {
            unifiedBounds = (Rectangle2D.Double)unifiedBounds.createUnion(currentRect);
          }
      }
    return unifiedBounds;
  }

  //  Score Mode:
  
  public int getScoreMode()
  {
    return scoreMode;
  }
  
  /**
   * Takes effect only if set before the first getScore call, since the score is kept once
   * computed.
   */
  public void setScoreMode(int scoreMode)
  {
    this.scoreMode = scoreMode;
  }

  //  Comparators:
  private static final Comparator ENTRY_ORDER = new RowEntryOrder();

  private static final Comparator CELL_ORDER = new CellLeftOrder();

}
