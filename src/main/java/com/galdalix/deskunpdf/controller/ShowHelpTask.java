/*
 * Looks up the active document when the task runs and passes it to Controller.closeDocument, which
 * handles the case of none being active.
 */
package com.galdalix.deskunpdf.controller;

/**
 * Action "close": closes the active document.
 */
class ShowHelpTask implements Runnable {
   ShowHelpTask(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.closeDocument(this.controller.getActiveDocument());
   }

   final Controller controller;
}
