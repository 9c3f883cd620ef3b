package com.galdalix.deskunpdf.controller;

/**
 * Stores null under the pending option key, if there is one, before reporting the close.
 */
class DocumentCloser implements Runnable {
   DocumentCloser(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      if(this.controller.pendingKey != null) {
         this.controller.model.getOptions().put(this.controller.pendingKey, null);
      }

      this.controller.onDocumentClosed();
   }

   final Controller controller;
}
