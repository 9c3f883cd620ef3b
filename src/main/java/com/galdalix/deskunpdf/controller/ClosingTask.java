/*
 * Close sequence: stops the controller's image cache, saves settings, then posts a
 * CloseCompleteTask to the Ui, which requests exit and runs onComplete.
 */
package com.galdalix.deskunpdf.controller;

class ClosingTask implements Runnable {
   ClosingTask(Controller controller, Runnable onComplete) {
      this.controller = controller;
      this.onComplete = onComplete;
   }

   @Override
   public final void run() {
      this.controller.imageCache.stop();
      this.controller.saveSettings();
      // Posting last means exit is requested only after the cache is stopped and the settings are
      // saved.
      this.controller.getUi().post(new CloseCompleteTask(this));
   }

   final Controller controller;
   final Runnable onComplete;
}
