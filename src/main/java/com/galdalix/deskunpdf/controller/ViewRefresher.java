/*
 * Posted by LoadCallback; when run, it refreshes actions on the callback's controller.
 */
package com.galdalix.deskunpdf.controller;

class ViewRefresher implements Runnable {
   ViewRefresher(LoadCallback callback) {
      this.controller = callback;
   }

   @Override
   public final void run() {
      this.controller.controller.refreshActions();
   }

   final LoadCallback controller;
}
