/*
 * Callback for choosing a page by zero-based index, as passed by ThumbnailSelectionListener.
 */
package com.galdalix.deskunpdf;

public interface PageSelectionHandler
{ public void selectPage( int page ); }
