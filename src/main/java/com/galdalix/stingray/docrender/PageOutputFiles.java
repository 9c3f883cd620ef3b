/*
 * Turns a base file, output options and a page count into one output file per slot and hands out
 * FileOutputStreams for them by index. The constructor fixes every file name through
 * buildOutputPath. setCompressed then sets paged mode, which decides whether getOutputFile,
 * isClosed and isOpen look only at slot 0 or at every slot the PageSelection accepts. The files
 * and streams arrays share indexes, so openStream(i) writes to files[i].
 */
package com.galdalix.stingray.docrender;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.FileUtils;
import com.galdalix.common.util.Utils;
import com.galdalix.stingray.options.GlobalOptions;
import com.galdalix.stingray.options.PageSelection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PageOutputFiles implements OutputSink {
   private GlobalOptions options;

   private File baseFile;

   private String directory;

   private String fileName;

   private String suffix;

   private final static String TIMESTAMP_PATTERN = "yyyyMMdd_HHmmssSSS";

   /**
    * pageCount + 1 slots; slot 0 is the only one read in unpaged mode.
    */
   private File[] files;

   /**
    * Streams cached per slot, created on the first openStream for that index.
    */
   private OutputStream[] streams;

   private boolean paged;

   PageSelection selection;

   public PageOutputFiles(GlobalOptions options, File baseFile, String directory, String fileName, String suffix, int pageCount, PageSelection pageSelection) {
      this.files = new File[pageCount + 1];
      this.streams = new OutputStream[pageCount + 1];
      this.selection = pageSelection;
      // Checked after the arrays are allocated; a null selection aborts construction before any
      // file name is built.
      if (pageSelection == null) {
         throw new IllegalArgumentException("Page selection must not be null");
      }
      this.options = options;
      this.baseFile = baseFile;
      this.directory = directory;
      this.fileName = fileName;
      this.suffix = suffix;

      // A single page gets a name with no page marker (page -1) and leaves the other slot null;
      // otherwise slot i gets page i + 1, so pageCount 3 fills slots 0 to 3 with pages 1 to 4.
      if (pageCount == 1) {
         this.files[0] = new File(buildOutputPath(options, baseFile, directory, fileName, suffix, -1));
      }
      else {
         for (int i = 0; i <= pageCount; i++) {
            this.files[i] = new File(buildOutputPath(options, baseFile, directory, fileName, suffix, i + 1));
         }
      }
   }

   public PageOutputFiles(File file) {
      this.files = new File[1];
      this.streams = new OutputStream[1];
      this.files[0] = file;
      // The single file is paired with a default selection.
      this.selection = new PageSelection();
   }

   public final File getOutputFile() {
      if (!this.paged) {
         return this.files[0];
      }
      // First selected slot wins, with slot 0 as the fallback when none is selected.
      for (int i = 0; i < this.files.length; i++) {
         if (isPageSelected(i)) {
            return this.files[i];
         }
      }
      return this.files[0];
   }

   @Override
   public final String getName() {
      return this.getOutputFile().getName();
   }

   @Override
   public final int getMode() {
      // Number of file slots: pageCount + 1 for the paged constructor, 1 for the single-file one.
      return this.files.length;
   }

   /**
    * <code>true</code> if the output file at position 0 exists, or in paged mode
    * if the file of any selected page exists.
    */
   @Override
   public final boolean isClosed() {
      if (!this.paged) {
         return this.files[0].exists();
      }

      for (int i = 0; i < this.files.length; i++) {
         if (isPageSelected(i)) {
            if (this.files[i].exists()) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * <code>true</code> if the output file at position 0, or in paged mode the file of
    * a selected page, cannot be written.
    */
   @Override
   public final boolean isOpen() {
      try {
         if (!this.paged) {
            // Opening truncates the file; in unpaged mode the one-byte probe file stays, while the
            // paged branch deletes each probe after writing.
            FileOutputStream fout = new FileOutputStream(this.files[0]);
            fout.write((byte) 0);
            fout.close();
         }
         else {
            for (int i = 0; i < this.files.length; i++) {
               if (isPageSelected(i)) {
                  FileOutputStream fout = new FileOutputStream(this.files[i]);
                  fout.write((byte) 0);
                  fout.close();

                  this.files[i].delete();
               }
            }
         }

         return false;
      }
      catch (IOException e) {
         // is open are expected to throw exception
         return true;
      }
   }

   @Override
   public final OutputStream openStream(int index) {
      try {
         // Opened at most once per index; a failure such as FileNotFoundException is rethrown
         // unchanged through sneakyThrow.
         if (this.streams[index] == null) {
            this.streams[index] = new FileOutputStream(this.files[index]);
         }
         return this.streams[index];
      }
      catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   @Override
   public final void closeStream(int index) throws IOException {
      // The closed stream stays cached, so a later openStream with the same index returns it
      // again.
      this.streams[index].close();
   }

   public static String buildOutputPath(GlobalOptions options, File baseFile, String outputDirectory, String outputFile, String suffix, int page) {
      String filename = baseFile.getName();

      if (outputFile != null) {
         File filetocreate = new File(outputFile);

         // An absolute outputFile whose folder exists is returned as is, with no suffix, page
         // marker or timestamp added.
         if (filetocreate.isAbsolute()) {
            if (filetocreate.getParentFile().exists()) {
               return filetocreate.getAbsolutePath();
            }
            else {
               throw new DDException(5, "Containing folder " + filetocreate.getParentFile().getAbsolutePath() + " does not exist.");
            }
         }

         // A relative outputFile contributes only its name; its folder part is dropped.
         filename = new File(outputFile).getName();
      }
      String outputDir = outputDirectory;
      // Folder fallback order: the given directory, then the options default, then the base file's
      // own folder.
      if (outputDir == null) {
         outputDir = options.getDefaultOutputFileDirectory();

         if (Utils.isEmpty((CharSequence) outputDir)) {
            outputDir = baseFile.getParent();
         }
      }

      File folder = new File(outputDir);
      // Creates the whole folder chain up front, raising a DDException if that fails.
      if (!folder.exists()) {
         if (!folder.mkdirs()) {
            throw new DDException(5, "Could not create folder " + folder.getAbsolutePath());
         }
      }

      // A page of 0 or below, such as the -1 used for a single page, adds no page marker here or
      // below.
      String result = outputDir + "/" +
              FileUtils.replaceExtension(filename +
                      (page > 0 ? "_" + page : ""), suffix);

      if (options.isTimestampAppendedToOutputFilename()) {
         SimpleDateFormat formatter = new SimpleDateFormat(TIMESTAMP_PATTERN);
         String now = formatter.format(new Date());
         result = FileUtils.insertBeforeExtension(result, "_" + now);
      }

      // must be at last
      if (page > 0) {
         result = FileUtils.insertBeforeExtension(result, "_" + page);
      }

      return result;
   }

   private boolean isPageSelected(int i) {
      return this.selection.isInSelection(i);
   }

   @Override
   public void setCompressed(boolean paged) {
      this.paged = paged;

      // Only a missing slot 0 is rebuilt, named as page 1.
      if (!paged && this.files[0] == null) {
         this.files[0] = new File(buildOutputPath(this.options, this.baseFile, this.directory, this.fileName, this.suffix, 1));
      }

   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
      throw (T) t;
   }
}
