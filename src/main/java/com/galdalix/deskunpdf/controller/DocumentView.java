/*
 * Controller's handle on the document viewer: current and selected pages, page display,
 * invalidation and refresh hooks, the open documents as Credentials2, and its toolbar.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.common.Credentials2;

public interface DocumentView {
	
	public int getCurrentPage();

	public int[] getSelectedPages();
	
	public void showPage(int p);
	
	public void invalidate(boolean flag);
	
	public void invalidatePageImage();
	
	public void updatePasswordArea();
	
	public void updateDocumentStatus();
	
	public void onSelected();

	public Credentials2[] getDocuments();
	
	public DocumentToolbar getDocumentToolbar();
	
    public void onDocumentToolbarStateChanged();
}
