/*
 * Shows the startup page when the global option for it is set; otherwise running it does nothing.
 */
package com.galdalix.deskunpdf.controller;

class StartupPageShower implements Runnable {
   StartupPageShower(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      if(Controller.getGlobalOptions().isShowStartupPage()) {
         this.controller.showStartupPage();
      }

   }

   final Controller controller;
}
