package com.galdalix.deskunpdf.controller;

/**
 * Runnable wrapper that opens the settings.
 */
class ShowSettingsTask implements Runnable {
   ShowSettingsTask(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.showSettings();
   }

   final Controller controller;
}
