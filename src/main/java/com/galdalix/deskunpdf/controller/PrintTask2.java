package com.galdalix.deskunpdf.controller;

/**
 * Action "convertAndSaveAll": converts all open documents into a folder chosen in a dialog.
 */
class PrintTask2 implements Runnable {
   PrintTask2(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.exportToDirectory();
   }

   final Controller controller;
}
