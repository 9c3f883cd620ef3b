package com.galdalix.deskunpdf.controller;

/**
 * Runnable wrapper that saves the current document.
 */
class SaveDocumentTask2 implements Runnable {
   SaveDocumentTask2(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.saveDocument();
   }

   final Controller controller;
}
