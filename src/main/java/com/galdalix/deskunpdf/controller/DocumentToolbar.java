/*
 * Exposes the selected tool as an int constant; TableBoundsTask treats only TOOL_TABLE as turning
 * table bounds on.
 */
package com.galdalix.deskunpdf.controller;

public interface DocumentToolbar {

	public final static int TOOL_NONE = 0;
	
	public final static int TOOL_PAGE = 1;
	
	public final static int TOOL_TABLE = 2;
	
	public int getSelectedTool();
	
	public void setSelectedTool(int tool);

}
