/*
 * Runnable that passes the key "help.url.buyocr" to Controller.openHelpUrl each time it runs.
 */
package com.galdalix.deskunpdf.controller;

class BuyOcrHelpOpener implements Runnable {
   BuyOcrHelpOpener(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.openHelpUrl("help.url.buyocr");
   }

   final Controller controller;
}
