package com.galdalix.deskunpdf.controller;

/**
 * Applies the controller's current number again through setNumber.
 */
class SetNumberTask implements Runnable {
   SetNumberTask(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.setNumber(this.controller.number);
   }

   final Controller controller;
}
