/*
 * Presents a Document2 as a Swing list model. Each change is applied to the document first, then
 * the matching list event is fired with the affected indices. The model keeps no copy of the
 * pages: size and elements are read from the document on every call.
 */
package com.galdalix.scan2pdfimpl.uihelper;

import com.galdalix.scan2pdfimpl.document.Document2;
import com.galdalix.scan2pdfimpl.document.ScannedPage;

import javax.swing.AbstractListModel;

/**
 * A ListModel that lists the pages of a document.
 */
public class DocumentListModel extends AbstractListModel
{
    private Document2 document;
    // Constructors
    // /////////////////////////////////////
    public DocumentListModel (final Document2 document) {
        this.document = document;    }
    // Functionality
    ///////////////////////////////////////
    @Override
    public final ScannedPage getElementAt(final int index)   {
        return document.getPage (index); }
    @Override
    public final int getSize()    {
        return document.getPageCount (); }
    public final int indexOf (final ScannedPage scannedPage)   {
        return document.indexOf (scannedPage);  }
    public final void remove (final ScannedPage scannedPage, final boolean erase)   {
        // The index is taken before removal because the event needs it; a page that is not in the
        // document fires nothing.
        final int index = document.indexOf (scannedPage);
        if (index != -1 && document.removePage (scannedPage))
        {
            // With erase, the page's thumbnail is cleared and its image file is deleted as well.
            if (erase)
                scannedPage.delete ();
            fireIntervalRemoved (this, index, index);
        }
    }
    public final void swap (final int index, final int indexB)  {
        document.swapPages (index, indexB);
        // Fires two one-row change events, one for each swapped slot.
        fireContentsChanged (this, index, index);
        fireContentsChanged (this, indexB, indexB);
    }
    public final void insertPageAt (final int index, final ScannedPage scannedPage)    {
        document.insertPage (index, scannedPage);
        fireIntervalAdded (this, index, index);
    }
    public final void addPage (final ScannedPage scannedPage)    {
        // The count before adding is the index of the appended page; for example, with 3 pages the
        // new one sits at index 3.
        final int index = document.getPageCount ();
        document.addPage (scannedPage);
        fireIntervalAdded (this, index, index);
    }

    ///////////////////////////////////////
    // Deletes the files of all pages and empties the document.
    public final void clear()   {
        // Page files are deleted before document.clear drops the pages; index is the last index,
        // or -1 for an empty document, in which case no event fires.
        int index = document.getPageCount () - 1;
        for (int i = 0; i <= index;  ++i) {
            getElementAt (i).delete ();
        }
        document.clear ();
        if (index >= 0)
            fireIntervalRemoved (this, 0, index); }

    // Utility functions
    // /////////////////////////////////////
    public final void invalidate () {
        fireContentsChanged (this, 0, getSize () - 1);  }
}
