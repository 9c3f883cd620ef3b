package com.galdalix.deskunpdf.controller;

/**
 * Runnable wrapper that opens the help.
 */
class ShowHelpTask implements Runnable {
   ShowHelpTask(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.showHelp();
   }

   final Controller controller;
}
