package com.galdalix.deskunpdf.controller;

/**
 * Sets the units to their current value, so that setUnits runs again without a change.
 */
class ApplyCurrentSettingTask implements Runnable {
   ApplyCurrentSettingTask(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.setUnits(this.controller.getUnits());
   }

   final Controller controller;
}
