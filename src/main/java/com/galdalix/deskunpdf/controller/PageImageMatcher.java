/*
 * Decides whether a PdfPageImage matches a pattern PdfPageImage, field by field, with wildcard
 * values in the pattern.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.common.util.EqualityTester;

public class PageImageMatcher implements EqualityTester {
   // The second image acts as a pattern: its sentinel values match anything.
   @Override
   public final boolean matches(Object first, Object second) {
      // If either argument is not a PdfPageImage, the result is false.
      if(!(first instanceof PdfPageImage)) {
         return false;
      } else {
         if(second instanceof PdfPageImage) {
            PdfPageImage image = (PdfPageImage)first;
            PdfPageImage pattern = (PdfPageImage)second;
            // A pattern with no file matches any image, whatever its other fields hold.
            if(pattern.getFile() == PdfPageImage.NO_FILE) {
               return true;
            }

            // Files are compared by reference, not by path. Checksum 0, page -1 and the shared
            // NO_DIMENSION object (checked with ==) are wildcards. Example: pattern (f, 0,
            // NO_DIMENSION, 3) matches image (f, 123, 800x600, 3) but not the same image at page
            // 4.
            if(image.getFile() == pattern.getFile() && (pattern.getChecksum() == 0L || image.getChecksum() == pattern.getChecksum()) && (pattern.getDimension() == PdfPageImage.NO_DIMENSION || image.getDimension().equals(pattern.getDimension())) && (pattern.getPage() == -1 || image.getPage() == pattern.getPage())) {
               return true;
            }
         }

         return false;
      }
   }
}
