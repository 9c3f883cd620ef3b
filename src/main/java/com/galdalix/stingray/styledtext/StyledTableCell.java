/*
 * Holds one table cell's text block together with its row and column spans and a priority, plus
 * shared integer constants for cell state, alignment and direction. Only the column span can
 * change after construction.
 */
package com.galdalix.stingray.styledtext;

public class StyledTableCell
{
	private int rowSpan, colSpan;
	private StyledTextBlock block;
	
	public static final int CELL_EMPTY = 0, CELL_ORIGIN = 1, CELL_SPANNED = 2;
	public static final int ALIGN_LEFT = 1, ALIGN_CENTER = 2 , ALIGN_RIGHT = 3;
	
	public static final int DIRECTION_HORIZONTAL = 1, DIRECTION_VERTICAL = 2;
	
	private int priority;
	
	public StyledTableCell(int rowSpan, int colSpan, StyledTextBlock block) {
		// Passes DIRECTION_HORIZONTAL, which is 1, as the priority argument.
		this(rowSpan, colSpan, block, DIRECTION_HORIZONTAL);
	}
	
	public StyledTableCell(int rowSpan, int colSpan, StyledTextBlock block, int priority) {
		this.rowSpan = rowSpan;
		this.colSpan = colSpan;
		this.block = block;
		this.priority = priority;
	}

	public final int getRowSpan() {
		return rowSpan;
	}
	
	public final int getColSpan() {
		return colSpan;
	}
	
	public final StyledTextBlock getBlock() {
		return block;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public final void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}
	
	@Override
	public final String toString() {
		return 
			"[StyledTableCell: " +
			"rowSpan: " + rowSpan + ", " +
			"colSpan: " + colSpan + ", " +
			"block: " + block + ", " +
			"]";
	}
}
