/*
 * Runnable that calls Controller.closeSelectedDocuments and holds no state besides the controller
 * reference.
 */
package com.galdalix.deskunpdf.controller;

/**
 * Action "closeSelected": closes the selected documents.
 */
class ShowSettingsTask implements Runnable {
   ShowSettingsTask(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.closeSelectedDocuments();
   }

   final Controller controller;
}
