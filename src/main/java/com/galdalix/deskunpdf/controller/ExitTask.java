/*
 * Saves the controller's settings, then passes itself to Ui.postDelayed with a delay of -1.
 */
package com.galdalix.deskunpdf.controller;

class ExitTask implements Runnable {
   ExitTask(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.saveSettings();
      this.controller.getUi().postDelayed(-1, this);
   }

   final Controller controller;
}
