/*
 * Fetches the controller's open documents each time the task runs and passes them all to
 * selectDocuments.
 */
package com.galdalix.deskunpdf.controller;

/**
 * Action "selectAll": selects all open documents.
 */
class SetNumberTask implements Runnable {
   SetNumberTask(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.selectDocuments(this.controller.getOpenDocuments());
   }

   final Controller controller;
}
