/*
 * Describes one rendered page image of a PDF by its file, checksum, page and dimension, and holds
 * a CacheEntry delegate that owns the actual image data. The identifying fields are fixed at
 * construction and folded into a string key, while equals and hashCode compare the same fields
 * using the file's absolute path. Size, retain, dispose and isDisposed all forward to the
 * delegate, and setDelegate swaps the delegate, disposing the previous one.
 */
package com.galdalix.deskunpdf.controller;

import java.awt.Dimension;
import java.io.File;
import java.util.Objects;

import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.items.CacheEntry;

public class PdfPageImage implements CacheEntry {
   public static final File NO_FILE = null;
   public static final long NO_CHECKSUM = 0L;
   public static final Dimension NO_DIMENSION = new Dimension(0, 0);
   public static final int NO_PAGE = -1;
   /**
    * Shared placeholder with no file, checksum 0, a 0x0 dimension and page -1; its key is
    * "ANY_FILE|-1|0|0.0|0.0".
    */
   public static final PdfPageImage EMPTY_IMAGE = new PdfPageImage(NO_FILE);

   public PdfPageImage(File file) {
      // Page -1 here and in the document constructors matches NO_PAGE.
      this(file, 0L, NO_DIMENSION, -1);
   }

   public PdfPageImage(PdfDocumentModel document) {
      this(document.getFile(), document.getFingerprint(), NO_DIMENSION, -1);
   }

   public PdfPageImage(PdfDocumentModel document, Dimension dimension) {
      this(document.getFile(), document.getFingerprint(), dimension, -1);
   }

   public PdfPageImage(PdfDocumentModel document, Dimension dimension, int page) {
      this(document.getFile(), document.getFingerprint(), dimension, page);
   }

   public PdfPageImage(File file, long checksum, Dimension dimension, int page) {
      this.file = file;
      this.checksum = checksum;
      this.dimension = dimension;
      this.page = page;
      String path = file == null?"ANY_FILE":file.getAbsolutePath();
      // Dimension.getWidth returns a double, so a 612x792 image of page 3 keys as
      // "/a.pdf|3|<checksum>|612.0|792.0"; a null file contributes "ANY_FILE".
      this.key = path + "|" + page + "|" + checksum + "|" + dimension.getWidth() + "|" + dimension.getHeight();
   }

   public final String getKey() {
      return this.key;
   }

   public final File getFile() {
      return this.file;
   }

   public final long getChecksum() {
      return this.checksum;
   }

   public final Dimension getDimension() {
      return this.dimension;
   }

   public final int getPage() {
      return this.page;
   }

   public final synchronized CacheEntry getDelegate() {
      return this.delegate;
   }

   public final synchronized void setDelegate(CacheEntry delegate) {
      // The new delegate is retained before the old one is disposed, so setting the current
      // delegate again retains it before dispose releases it.
      if(delegate != null) {
         delegate.retain();
      }

      this.dispose();
      this.delegate = delegate;
   }

   @Override
   public final int getSize() {
      // Reports 0 while no delegate is attached.
      return this.delegate != null?this.delegate.getSize():0;
   }

   @Override
   public final void retain() {
      // Retaining requires an attached delegate; without one this throws.
      if(this.delegate == null) {
         throw new IllegalArgumentException();
      } else {
         this.delegate.retain();
      }
   }

   @Override
   public final boolean dispose() {
      if(this.delegate != null) {
         // Returns the delegate's own dispose result and detaches it, so a second call returns
         // false.
         boolean disposed = this.delegate.dispose();
         this.delegate = null;
         return disposed;
      } else {
         return false;
      }
   }

   @Override
   public final boolean isDisposed() {
      // An image with no delegate counts as disposed.
      return this.delegate == null || this.delegate.isDisposed();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("[PDFPageImage: file: ").append(this.file).append(", ");
      builder.append("checksum: ").append(this.checksum).append(", ");
      builder.append("page: ").append(this.page).append(", ");
      builder.append("dimension: ").append(this.dimension).append("]");
      return builder.toString();
   }

   @Override
   public final boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof PdfPageImage)) {
         return false;
      } else {
         PdfPageImage image = (PdfPageImage)other;
         // Files are compared by absolute path, so two File objects naming the same location by
         // different relative paths are equal, and two null files also match.
         return Objects.equals(this.file == null?null:this.file.getAbsolutePath(), image.getFile() == null?null:image.getFile().getAbsolutePath()) && this.checksum == image.getChecksum() && this.page == image.getPage() && this.dimension.equals(image.getDimension());
      }
   }

   @Override
   public final int hashCode() {
      // Hashes the same fields equals compares, keeping equal images in the same hash bucket.
      return Objects.hash(this.file == null?null:this.file.getAbsolutePath(), this.checksum, this.page, this.dimension);
   }

   private String key;
   private File file;
   private long checksum;
   private Dimension dimension;
   private int page;
   private CacheEntry delegate;
}
