package com.galdalix.deskunpdf.controller;

/**
 * Runnable wrapper that prints the current document.
 */
class PrintTask2 implements Runnable {
   PrintTask2(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.printDocument();
   }

   final Controller controller;
}
