/*
 * Main-window contract: show VIEW_NORMAL or VIEW_MAXIMIZED, and read or set the maximized flag.
 */
package com.galdalix.deskunpdf.controller;

public interface MainWindowView {
	
    public final static int VIEW_NORMAL = 0;
    public final static int VIEW_MAXIMIZED = 1;
    
	public void showView(int view);
	
	public void setMaximized(boolean flag);
	
	public boolean isMaximized();
}
