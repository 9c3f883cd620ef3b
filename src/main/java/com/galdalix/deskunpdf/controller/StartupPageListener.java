/*
 * Callback for the startup page. On a non-null result, it copies the page's show-on-startup choice
 * into the global options and saves them, but only when the value changed.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.common.app.ObjectCallback;
import com.galdalix.controller.StartupInvocable;
import com.galdalix.deskunpdf.modelfacade.DeskModel;
import com.galdalix.stingray.options.GlobalOptions;

class StartupPageListener implements ObjectCallback {
   StartupPageListener(Controller controller, GlobalOptions options, StartupInvocable settings) {
      this.controller = controller;
      this.options = options;
      this.settings = settings;
   }

   @Override
   public final void onResult(Object result) {
      // A null result leaves the options untouched, and an unchanged value skips the save, so no
      // file is written needlessly.
      if(result != null && this.options.isShowStartupPage() != this.settings.isShowOnStartup()) {
         this.options.setShowStartupPage(this.settings.isShowOnStartup());
         DeskModel.saveGlobalOptions();
      }

   }

   final Controller controller;
   final GlobalOptions options;
   final StartupInvocable settings;
}
