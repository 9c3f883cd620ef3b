package com.galdalix.deskunpdf.controller;

/**
 * Action "convertAndSaveCurrent": converts the current document to a file chosen in a dialog.
 */
class SaveDocumentTask2 implements Runnable {
   SaveDocumentTask2(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.exportCurrentToFile();
   }

   final Controller controller;
}
