package com.galdalix.deskunpdf.controller;

/**
 * Action "open": shows the open dialog and opens the chosen files.
 */
class RefreshTask implements Runnable {
   RefreshTask(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.openFileFilterDialog();
   }

   final Controller controller;
}
