/*
 * Keeps an ordered list of ScannedPage objects together with a page size, an output file and a
 * dirty flag, and writes the pages out as a PDF with one image per page. Every change to the list
 * or the page size goes through setDirty, which keeps an empty document clean. save writes only
 * when the document is dirty and clears the flag only after it succeeds. Pages store their image
 * files in the temp directory made when the object is built; deleteTempFile removes it, and
 * finalize warns and removes it if that was never called.
 */
package com.galdalix.scan2pdfimpl.document;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.FileUtils;
import com.galdalix.common.util.Utils;

import de.intarsys.pdf.cds.CDSRectangle;
import de.intarsys.pdf.content.common.CSCreator;
import de.intarsys.pdf.cos.COSName;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDImage;
import de.intarsys.pdf.pd.PDImageFactory;
import de.intarsys.pdf.pd.PDPage;
import de.intarsys.tools.locator.FileLocator;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.galdalix.scan2pdfimpl.uihelper.PageLayout;

/**
 * A container for many ScannedPage instances. This class is not thread-safe.
 */
public class Document2
{
    public final File getTempFile ()    {
        return tempFile;    }
    public final boolean isDirty()  {
        return dirty;   }
    public final void setDirty (boolean value)  {
        // An empty document is never dirty.
        dirty = getPageCount () == 0 ? false : value;
    }
    public final int getPageCount()  {
        return pages.size (); }
    public final ScannedPage getPage (final int index) {
        return (ScannedPage) pages.get (index);  }
    public final File getFile()  {
        return file;   }
    public final void setFile (final File file) {
        this.file = file;   }
    public final PageSize getPageSize() {
        return pageSize;   }
    public final void setPageSize (final PageSize pageSize)   {
        // Returning early for the same size (null included) skips both the thumbnail redraw and
        // the dirty flag.
        if (Utils.equalsNullSafe (this.pageSize, pageSize))
            return;
        this.pageSize = pageSize;
        // Each regenerateThumbnail reads document.getPageSize(), so the field must be assigned
        // before this loop runs.
        for (int i = 0; i < pages.size (); i++)
        {
            ((ScannedPage) pages.get (i)).regenerateThumbnail ();
        }
        setDirty (true);
    }
    public final void addPage (final ScannedPage page)   {
        pages.add (page);
        setDirty (true);    }
    public final int indexOf (final ScannedPage page)   {
        return pages.indexOf (page);  }
    public final void insertPage (final int index, final ScannedPage page)   {
        pages.add (index, page);
        setDirty (true);    }
    public final boolean removePage (final ScannedPage page)   {
        final boolean removed = pages.remove (page);
        setDirty (true);
        return removed; }
    /**
     * Invalid indexes throw from get or set before the flag changes; p1 equal to p2 leaves the
     * order as it was.
     */
    public final void swapPages (final int p1, final int p2)  {
        final ScannedPage tempPage = (ScannedPage) pages.get (p1);
        pages.set (p1, pages.get (p2));
        pages.set (p2, tempPage);
        setDirty (true);
    }
    public final void clear()    {
        pages.clear ();
        // The list is now empty, so setDirty turns this true into false.
        setDirty (true);   }
    public final void reset()    {
        clear ();
        setFile (null);
        setDirty (false);   }

    // initialize temp dir
    private File tempFile = FileUtils.createTempDirectory ("ddscn", ".tmp");
    private File file;
    private boolean dirty;
    /**
     * Raw list of ScannedPage, hence the casts in getPage, setPageSize, swapPages and save.
     */
    private List pages = new ArrayList();
    /**
     * Stays null until setPageSize is called; save and the layout call dereference it whenever
     * there are pages.
     */
    private PageSize pageSize;

    /**
     * Writes all pages as a PDF to the document's file, if the document is dirty.
     */
    public final void save()
    {
        // Dirty implies at least one page, so an empty document is never written; the output file
        // must already be set.
        if (!isDirty ()) return;

        // Create document with the specified page size.
        PDDocument document = PDDocument.createNew ();
        document.setAuthor ("Galdalix deskUNPDF");
        document.setCreator ("Galdalix deskUNPDF OCR and Scanning Tool");
        final PageSize pageSize = getPageSize();
        CSCreator creator = null;
        try
        {
            for (int i = 0; i < pages.size (); i++)
            {
                ScannedPage scannedPage = (ScannedPage) pages.get (i);
                PDPage page = (PDPage) PDPage.META.createNew ();
                document.addPageNode (page);
                // Media box in PDF units with its origin at the lower-left corner, sized straight
                // from the page size.
                page.setMediaBox (new CDSRectangle (0, 0, pageSize.getWidth(), pageSize.getHeight()));
                // Create the canvass for the page; this is where content objects are
                //  placed.
                creator = CSCreator.createNew (page);
                // This image is used for its width and height in the layout call.
                PDImage im = PDImageFactory.getPDImage (scannedPage.getFile ().getAbsolutePath ());
                // Use the same layout function as the thumbnails, so the PDF
                //  matches what the user sees.
                final Rectangle[] pageRects = new Rectangle[2];
                final int rotation = scannedPage.getRotation ();
                // Passing the page size as both the target and the page dimension makes
                // pageRects[1], the image area, come out in page units.
                PageLayout.computeLayout (
                        new Dimension (pageSize.getWidth(), pageSize.getHeight()),
                        new Dimension (pageSize.getWidth(), pageSize.getHeight()),
                        new Dimension (im.getWidth (), im.getHeight ()),
                        rotation,
                        pageRects);

                // Map the unit image square onto the image area, rotated on the page.
                  final AffineTransform transform = new AffineTransform();
                  // With page 600x800 and an image area at x 50, 500 wide and 700 high, rotation 0
                  // moves the unit square to x 50..550, y 100..800. Rotations other than 0, 90,
                  // 180 and 270 get no translation.
                  switch (rotation) {
                      case 0:
                          transform.translate (pageRects[1].x, pageSize.getHeight() - pageRects[1].getHeight ());

                          break;
                      case 90:
                          transform.translate ((double) pageSize.getWidth(), pageSize.getHeight() - pageRects[1].getWidth ());

                          break;
                      case 180:
                          transform.translate (pageSize.getWidth() - pageRects[1].x, pageSize.getHeight());

                          break;
                      case 270:
                          transform.translate (0.0, (double) pageSize.getHeight());

                          break;
                      default:
                          break;
                  }
                // AffineTransform concatenates, so a point is scaled first, then rotated, then
                // translated; changing the call order changes the placement.
                transform.rotate (Math.toRadians (rotation));
                transform.scale (pageRects[1].getWidth (), pageRects[1].getHeight ());

                // getMatrix returns m00, m10, m01, m11, m02, m12, the same order as the a b c d e
                // f operands passed to the creator.
                final double[] matrix = new double[6];
                transform.getMatrix (matrix);

                creator.transform (
                        (float) matrix[0],
                        (float) matrix[1],
                        (float) matrix[2],
                        (float) matrix[3],
                        (float) matrix[4],
                        (float) matrix[5]);

                //  Now draw the page (scanned image)
                creator.doXObject (COSName.constant ("img" + i), PDImageFactory.getPDImage (scannedPage.getFile ().getAbsolutePath ()));

                // Closing finishes this page's content; clearing the reference stops the catch
                // block from closing it a second time.
                creator.close ();
                creator = null;
            }
            document.save (new FileLocator (getFile ()), null);
            document.close ();
        }
        catch (IOException ioex) {
            // Close errors are swallowed so that the IOException is what gets rethrown, wrapped in
            // a DDException.
            if (creator != null) {
                try {
                    creator.close ();
                } catch (Exception ignored) {
                }
            }
            try {
                document.close ();
            } catch (Exception ignored) {
            }
            throw new DDException (5, ioex);   }

        // Reached only on success, so a failed save leaves the document dirty and a later save
        // tries again.
        setDirty (false);
    }
    public final void deleteTempFile() {
        // Nulling the field afterwards makes repeat calls do nothing and makes finalize skip its
        // warning.
        if (tempFile != null && tempFile.exists ())
            FileUtils.deleteRecursively (tempFile);
        tempFile = null; }
    @Override
    protected void finalize() {
        if (tempFile != null) {
            System.err.println ("Warning: finalizing a non-disposed document.");
            deleteTempFile ();
        }
    }
}
