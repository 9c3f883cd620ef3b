/*
 * Carries an error and its ConversionPanel to the controller: when run, it calls reportError with
 * both and the controller's Ui.
 */
package com.galdalix.deskunpdf.controller;

class ErrorReporter implements Runnable {
   ErrorReporter(Controller controller, Throwable error, ConversionPanel handler) {
      this.controller = controller;
      this.error = error;
      this.handler = handler;
   }

   @Override
   public final void run() {
      // The Ui is looked up when the task runs, not when the reporter is built.
      this.controller.reportError(this.error, this.handler, this.controller.getUi());
   }

   final Controller controller;
   final Throwable error;
   final ConversionPanel handler;
}
