package com.galdalix.stingray.styledtext;

/**
 * Key of a table: a column (or page) number and an index within it. Equal numbers give equal
 * keys; toString gives both numbers separated by a space, e.g. "2 1".
 */
public final class CellPosition
{
	public final int column;
	public final int row;

	public CellPosition(int column, int row)
	{
		this.column = column;
		this.row = row;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof CellPosition))
			return false;
		CellPosition other = (CellPosition) obj;
		return column == other.column && row == other.row;
	}

	@Override
	public int hashCode()
	{
		return 31 * column + row;
	}

	@Override
	public String toString()
	{
		return column + " " + row;
	}
}
