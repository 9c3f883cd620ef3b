/*
 * Runnable that, each time it runs, calls closeOpenDocuments on the stored controller and keeps no
 * other state.
 */
package com.galdalix.deskunpdf.controller;

/**
 * Action "closeAll": closes all open documents.
 */
class ApplyCurrentSettingTask implements Runnable {
   ApplyCurrentSettingTask(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.closeOpenDocuments();
   }

   final Controller controller;
}
