/*
 * Holds a grid of table cells indexed [row][col], with one offset per column and per row and an
 * outer rectangle. cropTo, removeEmptyColumns and removeEmptyRows replace the grid and counts in
 * place, and only cropTo also slices the offsets. extractTables works on a whole map of tables. It
 * gathers the text blocks of single-span cells and moves each source column into its own vertical
 * band of 10,000 units. TableBuilder then lays the blocks out again, and each resulting table's
 * column is read back from its top edge.
 */
package com.galdalix.stingray.styledtext;

import com.galdalix.common.exception.DDException;
import com.galdalix.stingray.styledtext.internal.TableBuilder;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javolution.util.FastMap;

public class StyledTable implements Bounded
{
	private Rectangle bounds;
	private int rowCount, colCount;
	/**
	 * The constructor takes the row and column counts from these lengths, so the cell grid must be
	 * at least rowOffsets.length by colOffsets.length for getCell and toString to stay in range.
	 */
	private int[] colOffsets, rowOffsets;
	private StyledTableCell[][] cells;
	
	/**
	 * Keeps the given arrays and rectangle themselves, not copies, so later changes by the caller
	 * show through.
	 */
	public StyledTable(Rectangle bounds, int[] colOffsets, int[] rowOffsets, StyledTableCell[][] cells) {
		this.bounds = bounds;
		this.colOffsets = colOffsets;
		this.colCount = colOffsets.length;
		this.rowOffsets = rowOffsets;
		this.rowCount = rowOffsets.length;
		this.cells = cells;
	}
	
	/**
	 * Collects the blocks of the single-span cells of every table in the map,
	 * lays them out again and replaces the map's contents with the resulting
	 * tables, keyed by 1-based column and table number within that column.
	 * 
	 * @param  map  tables keyed by <code>CellPosition</code>
	 */
	public static void extractTables(FastMap map) {
		
		List orderedBlocks = new ArrayList();
		
		int tableNumber = 0;
		for (CellPosition table : (Set<CellPosition>) map.keySet()) {
			StyledTable styledTable = (StyledTable) map.get(table);
			
			for (int col = 0; col < styledTable.getColCount(); col++) {
				for (int row = 0; row < styledTable.getRowCount(); row++) {
					StyledTableCell cell = styledTable.getCell(row, col);
					
					// Include only cells spanning a single row and column
					if (cell != null && cell.getColSpan() <= 1 && cell.getRowSpan() <= 1) {
						StyledTextBlock textBlock = cell.getBlock();
						
						if (textBlock != null) {
							orderedBlocks.add(textBlock);
							// Column 1 adds nothing and column 3 adds 20,000, so each column's
							// blocks fall in their own band as long as they start below y 10,000.
							textBlock.shiftY(10000 * (table.column - 1)); // 10,000 units/column
						}
					}
				}
			}
			tableNumber++;
		}
	
		StyledAttributes attributes = new StyledAttributes(0, 2, new ArrayList(), new ArrayList());
		attributes.setAttribute("Blocks", orderedBlocks);
		
		TableBuilder builder = new TableBuilder();
		builder.setStyledText(attributes);
		builder.restoreBlocks(builder.wrapItems(orderedBlocks));
		builder.resolveLayout();
		
		List blocks = builder.getBlocks();
		
		// The old keys are dropped only after layout, and only StyledTable entries from the
		// builder are put back; other block types are skipped.
		map.clear();
		
		// add the tables to the map
		int lastColumn = -1;
		for (int i = 0; i < blocks.size(); i++) {
			if (blocks.get(i) instanceof StyledTable) {
				StyledTable styledTable = (StyledTable) blocks.get(i);
				// The column is truncated from minY: a minY of 25,000 gives 2, which is stored as
				// column 3.
				int column = (int) (styledTable.getBounds().getMinY() / 10000.0);
				// Numbering restarts at 1 whenever a table's column differs from the previous
				// table's, so numbers follow the order getBlocks returns.
				if (column != lastColumn) {
					tableNumber = 0;
				}
				tableNumber++;
				map.put(new CellPosition(column + 1, tableNumber), styledTable); // keyed by 1-based column
				lastColumn = column;
			}
		}
		
		// An input with no usable single-span blocks, or a layout giving no tables, ends here with
		// the map left empty.
		if (map.size() == 0) {
			throw new DDException(3, "No tables were found to extract.");
		}
	}
	
	public final int getRowCount() {
		return rowCount;
	}
	
	public final int getColCount() {
		return colCount;
	}
	
	public final int getColOffset(int n) {
		return colOffsets[n];
	}
	
	public final int getRowOffset(int n) {
		return rowOffsets[n];
	}
	
	public final StyledTableCell getCell(int row, int col) {
		return cells[row][col];
	}
	
	public void setBlocks(ArrayList blocks) {
		this.blocks = blocks;
	}
	
	public ArrayList getBlocks() {
		return blocks;
	}
	
	@Override
	public final Rectangle getBounds() {
		return bounds;
	}
	
	@Override
	public final String toString() {
		StringBuffer s = new StringBuffer();
		
		for (int col = 0; col < colCount; ++col) {
			for (int row = 0; row < rowCount; ++row) {
				 s.append("[" + row + "," + col + "]: " + cells[row][col] + "\n");
			}
		}
		
		return "[StyledTable: "
			+ "bounds: " + bounds + ", "
			+ "rows: " + rowCount + ", "
			+ "cols: " + colCount + ", "
			+ "cells:\n" + s
			+ "]";		
	}
	
	public void removeEmptyColumns() {
		boolean[] rm = new boolean[getColCount()];
		int newColCount = 0;
		
		for (int col = 0; col < colCount; col++) {
			rm[col] = true;
		}
		
		// Every column starts marked for removal and is kept at its first non-null cell; the break
		// stops the count rising twice for one column.
		for (int col = 0; col < colCount; col++) {
			for (int row = 0; row < rowCount; row++) {
				if (cells[row][col] != null) {
					rm[col] = false;
					newColCount++;
					break;
				}
			}
		}
		
		StyledTableCell[][] newCells = new StyledTableCell[getRowCount()][newColCount+1];
		
		int colIdx = 0;
		// Kept columns are packed to the left in their original order; rows keep their positions
		// and the offsets are not touched.
		for (int col = 0; col < colCount; col++) {
			if (!rm[col]) {
				for (int row = 0; row < rowCount; row++) {
					newCells[row][colIdx] = cells[row][col];
				}
				colIdx++;
			}
		}
		
		cells = newCells;
		colCount = colIdx+1;
	}
	
	/**
	 * Takes rows from firstRow up to but not including lastRow, sharing the row arrays with the
	 * input rather than copying them.
	 */
	private StyledTableCell[][] sliceRows(StyledTableCell[][] cells, int firstRow, int lastRow) {
		StyledTableCell[][] rows = new StyledTableCell[lastRow-firstRow][];
		
		for (int i = firstRow; i < lastRow; i++) {
			rows[i-firstRow] = cells[i];
		}
		
		return rows;
	}
	
	private StyledTableCell[] sliceCells(StyledTableCell[] cells, int firstCell, int lastCell) {
		StyledTableCell[] column = new StyledTableCell[lastCell-firstCell];

		for (int i = firstCell; i < lastCell; i++) {
			column[i-firstCell] = cells[i];
		}
		
		return column;
	}
	
	/**
	 * Same half-open range as the other slices; a lastInt below firstInt makes the array size
	 * negative and throws.
	 */
	private int[] sliceInts(int[] list, int firstInt, int lastInt) {
		int[] newList = new int[lastInt - firstInt];

		for (int i = firstInt; i < lastInt; i++) {
			newList[i - firstInt] = list[i];
		}
		
		return newList;
	}
	
	/**
	 * The crop rectangle is in cell indices and inclusive at both ends: x 1 with width 2 keeps
	 * columns 1, 2 and 3, giving colCount 3. A null rectangle leaves the table unchanged, and
	 * bounds is never updated.
	 */
	public void cropTo(Rectangle cropBounds) {
		if (cropBounds == null) {
			return;
		}
		
		cells = sliceRows(cells, cropBounds.y, cropBounds.y + cropBounds.height + 1);
		colCount = cropBounds.width + 1;
		rowCount = cropBounds.height + 1;
		
		// Runs after rowCount is set, so it walks only the rows sliceRows kept.
		for (int row = 0; row < getRowCount(); row++) {
			cells[row] = sliceCells(cells[row], cropBounds.x, cropBounds.x + cropBounds.width + 1);
		}
		
		colOffsets = sliceInts(colOffsets, cropBounds.x, cropBounds.x + cropBounds.width + 1);
		rowOffsets = sliceInts(rowOffsets, cropBounds.y, cropBounds.y + cropBounds.height + 1);
	}

	public void removeEmptyRows() {
		boolean[] rm = new boolean[getRowCount()];
		int newRowCount = 0;
		
		for (int row = 0; row < rowCount; row++) {
			rm[row] = true;
		}
		
		// A row is kept at its first non-null cell and later rows move up in order.
		for (int row = 0; row < rowCount; row++) {
			for (int col = 0; col < colCount; col++) {
				if (cells[row][col] != null) {
					rm[row] = false;
					newRowCount++;
					break;
				}
			}
		}
		
		StyledTableCell[][] newCells = new StyledTableCell[newRowCount+1][colCount];
		
		int rowIdx = 0;
		for (int row = 0; row < rowCount; row++) {
			if (!rm[row]) {
				for (int col = 0; col < colCount; col++) {
					newCells[rowIdx][col] = cells[row][col];
				}
				rowIdx++;
			}
		}
		
		cells = newCells;
		rowCount = rowIdx+1;
	}
	
	/**
	 * Starts empty and is replaced wholesale by setBlocks; getBlocks hands back this same list.
	 */
	private ArrayList blocks = new ArrayList();
}
