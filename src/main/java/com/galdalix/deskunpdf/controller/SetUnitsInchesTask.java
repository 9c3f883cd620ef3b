/*
 * Runnable that sets the controller's page display unit to GlobalOptions.INCHES each time it runs.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.stingray.options.GlobalOptions;

class SetUnitsInchesTask implements Runnable {
   SetUnitsInchesTask(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.setPageDisplayUnit(GlobalOptions.INCHES);
   }

   final Controller controller;
}
