/*
 * Last step of the close sequence, posted by ClosingTask: requests exit with status 0, then runs
 * the parent's onComplete callback if one was given.
 */
package com.galdalix.deskunpdf.controller;

class CloseCompleteTask implements Runnable {
   CloseCompleteTask(ClosingTask parent) {
      this.parent = parent;
   }

   @Override
   public final void run() {
      this.parent.controller.getUi().exitLater(0);
      if(this.parent.onComplete != null) {
         this.parent.onComplete.run();
      }

   }

   final ClosingTask parent;
}
