/*
 * Clears the current document's option under the controller's documentLabel, when a label is set,
 * then asks the controller to update its snapshot.
 */
package com.galdalix.deskunpdf.controller;

class DocumentCloser implements Runnable {
   DocumentCloser(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      // With a null label no option is touched, but the snapshot is still updated.
      if(this.controller.documentLabel != null) {
         this.controller.currentDocument.getOptions().put(this.controller.documentLabel, null);
      }

      this.controller.updateSnapshot();
   }

   final Controller controller;
}
