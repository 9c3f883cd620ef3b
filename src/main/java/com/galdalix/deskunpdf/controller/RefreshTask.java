package com.galdalix.deskunpdf.controller;

/**
 * Runs a full refresh of the controller.
 */
class RefreshTask implements Runnable {
   RefreshTask(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.refreshAll();
   }

   final Controller controller;
}
