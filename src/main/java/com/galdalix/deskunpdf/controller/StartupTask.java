/*
 * Startup sequence: loads the file conversion limits, then shows the document panel if a document
 * is active or view 0 if not, then the startup page if enabled. A load error of severity 7 shows a
 * settings-corrupt message and requests exit with status 1.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.common.exception.DDException;
import com.galdalix.deskunpdf.modelfacade.DeskModel;

class StartupTask implements Runnable {
   StartupTask(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      try {
         DeskModel.loadFileConversionLimits();
      } catch (DDException e) {
         // Errors of any other severity are dropped. Even after exitLater(1), the rest of run
         // still executes once that call returns.
         if(e.getSeverity() == 7) {
            this.controller.getUi().showMessageDialog(2, "deskUNPDF Applications Settings Corrupt", "Application settings have been tampered with or corrupted. Please uninstall and reinstall the application.\n\ndeskUNPDF will now exit.");
            this.controller.getUi().exitLater(1);
         }
      }

      if(this.controller.getActiveDocument() != null) {
         this.controller.showDocumentPanel();
      } else {
         this.controller.showView(0);
      }

      if(Controller.getGlobalOptions().isShowStartupPage()) {
         this.controller.showStartupPage();
      }

   }

   final Controller controller;
}
